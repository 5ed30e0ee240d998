/*
 * Checks the two exits of the login screen: opened from the community write button it only closes,
 * so the user taps write again; opened with "isSetting" it starts SettingActivity. logInOn is the
 * shared step: the click stores a valid session at once, but the screen finishes only after a
 * delay, which the test runs out by idling the main looper for one second.
 */
package com.skplanet.taekwondo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.skplanet.taekwondo.community.CommunityActivity;
import com.skplanet.taekwondo.community.CommunityPostActivity;
import com.skplanet.taekwondo.setting.SettingActivity;
import com.skplanet.taekwondo.util.CommonMethod;
import com.skplanet.taekwondo.util.FacebookLoginActivity;

import java.time.Duration;

import org.junit.Test;

public class SignInTest extends AppTestBase {

	/** Taps the login screen's button and lets its delayed close run. */
	private Activity logInOn(Intent intent) {
		Activity login = launch(FacebookLoginActivity.class, intent);
		login.findViewById(R.id.check_facebook).performClick();
		assertTrue(CommonMethod.isloadFacebookSessionValid(context));
		// Not finishing yet shows the close is delayed rather than immediate.
		assertFalse(login.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(login.isFinishing());
		return login;
	}

	@Test
	public void communityWriteAsksForLoginThenOpensThePostScreen() {
		Activity community = launch(CommunityActivity.class, null);
		ListView list = (ListView) community.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		community.findViewById(R.id.btn_post).performClick();
		Intent login = nextStarted();
		assertEquals(FacebookLoginActivity.class.getName(), login.getComponent().getClassName());

		logInOn(login);
		// Closing after a community tap starts nothing, so the community screen is shown again.
		assertEquals(null, nextStarted());
		// The second tap finds the session and goes straight to the post screen.
		community.findViewById(R.id.btn_post).performClick();
		assertEquals(CommunityPostActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void loginFromSettingsReturnsToSettings() {
		logInOn(new Intent(context, FacebookLoginActivity.class).putExtra("isSetting", true));
		assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
