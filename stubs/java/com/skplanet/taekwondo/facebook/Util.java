/*
 * Stand-in for the Facebook Android SDK Util: parses responses, and names the local user of the
 * sign-in stand-in (system properties "signin.id", "signin.name", "signin.username").
 */
package com.skplanet.taekwondo.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	/**
	 * Returns the response as a JSONObject; throws FacebookError when it carries an "error"
	 * entry (its "message" when the entry is an object).
	 */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		// A bare "true" or "false" answer throws JSONException here, while the SDK turns "true"
		// into {value:true} and "false" into a FacebookError.
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			JSONObject error = json.optJSONObject("error");
			throw new FacebookError(error != null ? error.optString("message") : json.getString("error"));
		}
		return json;
	}

	/** The local user that LoginButton signs in and that the "me" request answers with. */
	static JSONObject localUser() {
		JSONObject user = new JSONObject();
		try {
			user.put("id", System.getProperty("signin.id", "100001"));
			user.put("name", System.getProperty("signin.name", "Local User"));
			user.put("username", System.getProperty("signin.username", "localuser"));
		} catch (JSONException e) {
		}
		return user;
	}
}
