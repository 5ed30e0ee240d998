/*
 * Tests the video list: rows come ten at a time with cover pictures loaded in the background, and
 * a tap opens the video file in an outside player through ACTION_VIEW while reporting one view to
 * the backend. views reads the backend's current counts by posting to VodList.do directly, so
 * tests can poll until the reported view shows up. cover tells a served cover, 64 wide, from the
 * default one, 80 wide.
 */
package com.skplanet.taekwondo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.skplanet.taekwondo.util.CommonConstants;
import com.skplanet.taekwondo.vod.VodActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class VodTest extends AppTestBase {

	private ListView videos() {
		ListView list = launch(VodActivity.class, null).findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.tv_maintext)).getText().toString();
	}

	/** Width of the picture in the row's cover view: 64 for the served covers, 80 for the default. */
	private static int cover(View row) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.iv_speaker)).getDrawable()).getBitmap().getWidth();
	}

	/** The view count the backend now holds for a video. */
	private int views(int idx) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(CommonConstants.DefaultUrl + "VodList.do").openConnection();
		// Writing a body with output enabled makes the request a POST carrying offset=0&count=20
		// as a form.
		c.setDoOutput(true);
		c.getOutputStream().write("offset=0&count=20".getBytes("UTF-8"));
		JSONArray list = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONArray("list");
		// idx counts from 1, so video 1 is list entry 0; only the first 20 videos can be read.
		return list.getJSONObject(idx - 1).getInt("views");
	}

	@Test
	public void videosShowCoversAndATapCountsTheViewAndOpensThePlayer() throws Exception {
		ListView list = videos();
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Taegeuk Il Jang", title(first));
		// The cover arrives after the row is bound, so the width is polled until the served
		// picture replaces the default.
		waitFor(() -> cover(first) == 64);

		shadowOf(list).performItemClick(0);
		Intent play = nextStarted();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertEquals(CommonConstants.DefaultDataGlobalURL + "files/vod/poomsae_1.mp4", play.getDataString());
		// The view is reported in the background, so the backend's count is polled until it
		// reaches 1521.
		waitFor(() -> views(1) == 1521);
	}

	@Test
	public void lastRowLoadsTheNextPageAndNoCoverKeepsTheDefault() throws Exception {
		ListView list = videos();
		assertEquals(10, list.getCount());
		View withCover = list.getAdapter().getView(1, null, list), noCover = list.getAdapter().getView(2, null, list);
		waitFor(() -> cover(withCover) == 64);
		// Row 2 has no cover and keeps the 80-wide default.
		assertEquals(80, cover(noCover));

		list.setSelection(9);
		// Showing row 9 fetches the last 2 of the 12 videos.
		waitFor(() -> list.getCount() == 12);
		assertEquals("Demonstration team", title(list.getAdapter().getView(11, null, list)));
		shadowOf(list).performItemClick(7);
		assertEquals(CommonConstants.DefaultDataGlobalURL + "files/vod/sparring_1.mp4", nextStarted().getDataString());
		shadowOf(list).performItemClick(11);
		// Row 11 plays the same file as row 0, and the views of both tapped videos rise.
		assertEquals(CommonConstants.DefaultDataGlobalURL + "files/vod/poomsae_1.mp4", nextStarted().getDataString());
		waitFor(() -> views(8) == 1188 && views(12) == 506);
	}

	/** The last row drawn twice before its page arrives: one fetch, and its rows join the list on the main thread. */
	@Test
	public void nextPageFetchedOnceAndAddedOnTheMainThread() throws Exception {
		ListView list = videos();
		list.getAdapter().getView(9, null, list);
		list.getAdapter().getView(9, null, list);
		// Joins threads whose class name starts with VodActivity plus "$", its nested classes,
		// waiting up to 10 s each, before counting rows.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith(VodActivity.class.getName() + "$")) t.join(10000);
		assertEquals(10, list.getAdapter().getCount());
		waitFor(() -> list.getAdapter().getCount() >= 12);
		// Exactly 12 rows after the posted addition, so the second bind fetched no duplicate page.
		assertEquals(12, list.getAdapter().getCount());
	}
}
