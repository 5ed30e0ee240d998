/*
 * Stand-in for the Facebook Android SDK AsyncFacebookRunner: answers the "me" request with the
 * local user and logs out by clearing the local session. No network; the listener is called
 * before the method returns.
 */
package com.skplanet.taekwondo.facebook;

import android.content.Context;

public class AsyncFacebookRunner {

	Facebook fb;

	/** fb may be null: logout then only clears what is stored. */
	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	/**
	 * Clears the session (SessionStore) and the user in "facebook-info", then calls
	 * listener.onComplete("true", state).
	 */
	public void logout(Context context, Object state, BaseRequestListener listener) {
		if (fb != null) {
			fb.setAccessToken(null);
			fb.setAccessExpires(0);
		}
		SessionStore.clear(context);
		context.getSharedPreferences("facebook-info", Context.MODE_PRIVATE).edit().clear().commit();
		listener.onComplete("true", state);
	}

	/**
	 * "me" with a valid session answers {"id","name","username"} of the local user; anything else
	 * answers an "error" entry, which Util.parseJson turns into a FacebookError.
	 */
	public void request(String graphPath, BaseRequestListener listener) {
		String response;
		if (fb == null || !fb.isSessionValid()) {
			response = "{\"error\":{\"type\":\"OAuthException\",\"message\":\"no valid session\"}}";
		} else if ("me".equals(graphPath)) {
			response = Util.localUser().toString();
		} else {
			response = "{\"error\":{\"type\":\"GraphMethodException\",\"message\":\"unknown path\"}}";
		}
		// The SDK runs the request on a background thread and calls back from it; here the
		// listener runs on the caller's thread.
		listener.onComplete(response, null);
	}
}
