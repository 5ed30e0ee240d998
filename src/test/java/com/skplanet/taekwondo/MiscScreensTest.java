/*
 * Covers smaller screens. The analytics test screen queues hits until a dispatch empties the
 * queue. The WTF screen's quick menu starts every section. VodContentActivity hands its video URL
 * to an outside player. LoadingDialog and ProView are the loading views. The video check also
 * fetches the URL from the stub server and compares its bytes with the stub file.
 */
package com.skplanet.taekwondo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.skplanet.taekwondo.community.CommunityActivity;
import com.skplanet.taekwondo.lesson.LessonActivity;
import com.skplanet.taekwondo.setting.GoogleAnalyticsTrakerActivity;
import com.skplanet.taekwondo.setting.SettingActivity;
import com.skplanet.taekwondo.term.TermActivity;
import com.skplanet.taekwondo.util.LoadingDialog;
import com.skplanet.taekwondo.util.ProView;
import com.skplanet.taekwondo.vod.VodActivity;
import com.skplanet.taekwondo.vod.VodContentActivity;
import com.skplanet.taekwondo.wtf.WTFActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class MiscScreensTest extends AppTestBase {

	@Test
	public void analyticsButtonsQueueDispatchAndQuit() {
		Activity a = launch(GoogleAnalyticsTrakerActivity.class, null);
		// The queue read here is the one the activity's clicks fill, as the asserted hits show.
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		// This first dispatch runs on an empty queue, so the two hits made after it stay queued
		// until the second dispatch.
		a.findViewById(R.id.DispatchButton).performClick();
		a.findViewById(R.id.NewEventButton).performClick();
		a.findViewById(R.id.NewPageButton).performClick();
		List<String> hits = tracker.getQueuedHits();
		assertEquals(2, hits.size());
		// startsWith is used because this hit carries more text after its event fields.
		assertTrue(hits.get(0).startsWith("UA-00000000-0 event Clicks/Button/clicked/77")); // custom variables set before go along
		assertEquals("UA-00000000-0 pageview /testApplicationHomeScreen cv1: Navigation Type=Button click (scope 2)", hits.get(1));
		a.findViewById(R.id.DispatchButton).performClick();
		assertEquals(0, tracker.getQueuedHits().size());
		a.findViewById(R.id.QuitButton).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void wtfQuickMenuOpensTheSections() {
		int[] buttons = { R.id.btn_home, R.id.btn_term, R.id.btn_lesson, R.id.btn_vod, R.id.btn_community, R.id.btn_setting, R.id.btn_wtf };
		Class<?>[] screens = { MainActivity.class, TermActivity.class, LessonActivity.class, VodActivity.class,
				CommunityActivity.class, SettingActivity.class, WTFActivity.class };
		Activity wtf = launch(WTFActivity.class, null);
		// The quick menu starts invisible, and its button makes it visible before the section
		// buttons are tapped.
		View menu = wtf.findViewById(R.id.quick_background);
		assertEquals(View.INVISIBLE, menu.getVisibility());
		wtf.findViewById(R.id.btn_quick_menu).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		for (int i = 0; i < buttons.length; i++) {
			wtf.findViewById(buttons[i]).performClick();
			// WTFActivity's own button also starts a new WTFActivity.
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void vodContentHandsItsVideoToAPlayer() throws Exception {
		launch(VodContentActivity.class, null);
		Intent play = nextStarted();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		// The URL is built from the stub server's port and the VOD file name.
		assertEquals("http://127.0.0.1:" + server.getPort() + "/VOD/test_1.mp4", play.getDataString());
		// Fetching it proves the stub serves exactly the bytes of the file on disk.
		HttpURLConnection c = (HttpURLConnection) new URL(play.getDataString()).openConnection();
		assertEquals(200, c.getResponseCode());
		assertArrayEquals(Files.readAllBytes(new File("stubs/backend/data/VOD/test_1.mp4").toPath()), c.getInputStream().readAllBytes());
	}

	@Test
	public void loadingViews() {
		Activity a = launch(GoogleAnalyticsTrakerActivity.class, null);
		// mProgressDialog is private, so ReflectionHelpers reads it.
		ProgressDialog dialog = ReflectionHelpers.getField(new LoadingDialog(a), "mProgressDialog");
		ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
		// The dialog's custom layout puts a ProgressBar as the first child of its first child.
		assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof ProgressBar);

		ProView pro = new ProView(a);
		assertEquals(View.GONE, pro.getVisibility());
		pro.show();
		assertEquals(View.VISIBLE, pro.getVisibility());
		View frame = pro.getChildAt(0);
		// ProView sets its frame backgrounds asynchronously. It shows ge_loading1 first and then
		// moves on to ge_loading2, which the second wait confirms.
		waitFor(() -> frame.getBackground() != null);
		assertEquals(R.drawable.ge_loading1, shadowOf(frame.getBackground()).getCreatedFromResId());
		waitFor(() -> shadowOf(frame.getBackground()).getCreatedFromResId() == R.drawable.ge_loading2);
		// diss hides the view again.
		pro.diss();
		assertEquals(View.GONE, pro.getVisibility());
	}
}
