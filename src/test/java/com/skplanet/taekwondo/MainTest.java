/*
 * Checks that each main-screen button starts its section and finishes MainActivity, that the site
 * button starts a VIEW intent, and that exiting takes two back presses. Leaving clears the stored
 * session when auto-login is off.
 */
package com.skplanet.taekwondo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.skplanet.taekwondo.community.CommunityActivity;
import com.skplanet.taekwondo.lesson.LessonActivity;
import com.skplanet.taekwondo.setting.SettingActivity;
import com.skplanet.taekwondo.term.TermActivity;
import com.skplanet.taekwondo.util.CommonMethod;
import com.skplanet.taekwondo.vod.VodActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainTest extends AppTestBase {

	@Test
	public void eachButtonOpensItsSection() {
		int[] buttons = { R.id.Btn_Term, R.id.Btn_Lesson, R.id.Btn_Community, R.id.Btn_VOD, R.id.Btn_Setting };
		Class<?>[] screens = { TermActivity.class, LessonActivity.class, CommunityActivity.class, VodActivity.class,
				SettingActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			// A fresh MainActivity is needed for each button, because each click finishes the one
			// before.
			Activity main = launch(MainActivity.class, null);
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
			assertTrue(main.isFinishing());
		}
		launch(MainActivity.class, null).findViewById(R.id.Btn_WTF).performClick();
		Intent web = nextStarted();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.wtf.org", web.getDataString());
	}

	/** Presses back twice; the first press only asks for a second one. */
	private Activity leave() {
		Activity main = launch(MainActivity.class, null);
		main.onBackPressed();
		assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		// Idling runs the work posted by the second press before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		return main;
	}

	@Test
	public void backTwiceLeavesAndLogsOutUnlessAutoLogin() {
		// With auto-login on, the session survives leaving.
		login(); // turns auto-login on
		leave();
		assertTrue(CommonMethod.isloadFacebookSessionValid(context));

		// With auto-login off, leaving invalidates the session and empties the stored id.
		CommonMethod.putAutoLoginInfo(context, false);
		leave();
		assertFalse(CommonMethod.isloadFacebookSessionValid(context));
		assertEquals("", CommonMethod.getFacebookInfoFromPref(context, "id"));
	}
}
