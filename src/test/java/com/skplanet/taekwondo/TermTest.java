/*
 * Exercises the term dictionary: the group list in TermActivity, the paged term list in
 * TermSubActivity with its normal, A-to-Z and scrapped-first orders, the TermContentActivity
 * detail screen, the quick menu, and term sounds played through MediaPlayer. Helpers wait for
 * lists, tap rows past a short delay, and join the term package's page-loading threads without
 * running the main looper. That lets a test tell the fetch apart from the moment its rows join the
 * adapter. players and sound record, in order, the players the app creates and the file a term's
 * sound is stored to.
 */
package com.skplanet.taekwondo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.skplanet.taekwondo.community.CommunityActivity;
import com.skplanet.taekwondo.lesson.LessonActivity;
import com.skplanet.taekwondo.setting.SettingActivity;
import com.skplanet.taekwondo.term.*;
import com.skplanet.taekwondo.util.*;
import com.skplanet.taekwondo.vod.VodActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class TermTest extends AppTestBase {
	/**
	 * Filled by a create listener, so index n-1 is the n-th player the app made.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	private File sound;

	/**
	 * Builds and sets up a term list for group index 1, "Kicks", and returns the controller so
	 * tests can pause and resume it later.
	 */
	private ActivityController<TermSubActivity> kicks() {
		return Robolectric.buildActivity(TermSubActivity.class, new Intent(context, TermSubActivity.class)
				.putExtra("index", 1).putExtra("title", "Kicks")).setup();
	}

	private TermContentActivity detail(Intent i) {
		TermContentActivity c = launch(TermContentActivity.class, i);
		// tv_title exists only once the screen has set its layout, which depends on the loaded
		// term.
		waitFor(() -> c.findViewById(R.id.tv_title) != null);
		return c;
	}

	private ListView list(Activity a, int rows) {
		ListView lv = a.findViewById(R.id.list);
		// Ready when the adapter holds exactly rows items and at least one child is laid out, so
		// the getChildAt calls that follow find a row.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows && lv.getChildCount() > 0);
		return lv;
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private List<String> titles(ListView lv, int n) {
		List<String> t = new ArrayList<String>();
		for (int i = 0; i < n; i++)
			t.add(((TermSubEntry) lv.getAdapter().getItem(i)).getTitle());
		return t;
	}

	/** Taps row i and returns what it opens once the red line's 50 ms are over. */
	private Intent tapRow(ListView lv, int i) {
		shadowOf(lv).performItemClick(i);
		// The row's screen is started after a 50 ms delay, so that much looper time runs before
		// the intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return nextStarted();
	}

	private int resId(View v) {
		// Robolectric records the resource a drawable was created from, so icons can be compared
		// with R.drawable ids.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** Records the players the app creates, which can play the stored sound file. */
	private void watchPlayers() {
		sound = new File(CommonConstants.DefaultPath + "/video/kick.wav");
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// MediaInfo(1000, 0) registers the stored path as a 1000 ms source with no preparation
		// delay, so a player given it can reach STARTED.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Binds the list's last row, as a layout or a scroll does. */
	private void bindLastRow(ListView lv) {
		// Binding the last row with a null convert view is what starts a page load.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	/** Runs what starts page loads, then waits for their worker threads without running the main looper. */
	private void loadOffLooper(Runnable start) throws InterruptedException {
		// The thread snapshot limits the joins to threads the start step created, each waited up
		// to 10 s; the main looper is never run, so rows posted by the workers stay pending.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		start.run();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getClass().getName().startsWith("com.skplanet.taekwondo.term.")) t.join(10000);
	}

	private boolean playing(int n) {
		// True only when exactly n players exist and the newest one is playing.
		return players.size() == n && players.get(n - 1).getState() == ShadowMediaPlayer.State.STARTED;
	}

	@Test
	public void groupRowOpensItsTerms() {
		TermActivity a = launch(TermActivity.class, null);
		ListView lv = list(a, 10);
		assertEquals("Blocks", ((TextView) lv.getChildAt(2).findViewById(R.id.tv_maintext)).getText().toString());
		lv.setSelection(9); // the last row shows: the other 2 of the store's 12 come, and no more
		list(a, 12);
		// maxCount holds the store's total of 12 groups once the last page has come.
		assertEquals(12, a.maxCount);
		Intent i = tapRow(lv, 0);
		assertEquals(TermSubActivity.class.getName(), i.getComponent().getClassName());
		// Row 0 is Kicks, so it opens the term list with index 1 and that title.
		assertEquals(1, i.getIntExtra("index", -1));
		assertEquals("Kicks", i.getStringExtra("title"));
	}

	@Test
	public void quickMenuSlidesOutAndOpensTheSections() {
		TermActivity a = launch(TermActivity.class, null);
		// Layout must run before the menu has a width and the screen its initial scroll.
		shadowOf(Looper.getMainLooper()).idle();
		View scroll = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		int menuWidth = ((View) a.findViewById(R.id.btn_home).getParent()).getWidth();
		assertTrue(menuWidth > 0);
		// Closed, the content is scrolled right by exactly the menu's width; the quick menu button
		// toggles between 0 (open) and that width.
		assertEquals(menuWidth, scroll.getScrollX());
		a.findViewById(R.id.btn_quick_menu).performClick();
		assertEquals(0, scroll.getScrollX());
		a.findViewById(R.id.btn_quick_menu).performClick();
		assertEquals(menuWidth, scroll.getScrollX());
		int[] ids = { R.id.btn_home, R.id.btn_lesson, R.id.btn_community, R.id.btn_term, R.id.btn_vod, R.id.btn_setting,
				R.id.btn_search };
		Class<?>[] screens = { MainActivity.class, LessonActivity.class, CommunityActivity.class, TermActivity.class,
				VodActivity.class, SettingActivity.class, SearchActivity.class };
		// ids and screens are parallel arrays: each menu button starts the section at the same
		// position, including TermActivity itself.
		for (int k = 0; k < ids.length; k++) {
			a.findViewById(ids[k]).performClick();
			assertEquals(screens[k].getName(), nextStarted().getComponent().getClassName());
		}
		a.findViewById(R.id.btn_wtf).performClick();
		// The wtf button opens the web address as the intent's data.
		assertEquals("http://www.wtf.org", nextStarted().getDataString());
	}

	@Test
	public void aPageIsFetchedOnceAndJoinsTheListOnTheUiThread() throws Exception {
		TermActivity a = launch(TermActivity.class, null);
		ListView groups = list(a, 10);
		loadOffLooper(() -> { bindLastRow(groups); bindLastRow(groups); }); // drawn twice before the page came
		assertEquals(10, groups.getAdapter().getCount()); // the worker left the list alone
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12, groups.getAdapter().getCount()); // one fetch: no duplicate rows

		ActivityController<TermSubActivity> sub = kicks();
		ListView lv = list(sub.get(), 25);
		loadOffLooper(() -> { bindLastRow(lv); sub.pause().resume(); }); // back while page 2 was loading
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(25, lv.getAdapter().getCount()); // the reloaded list holds page 1 only
		assertEquals("Ap chagi", titles(lv, 1).get(0));
		// With page 1 reloaded, two binds again start one fetch: 25 rows stay until the looper
		// runs, then 30.
		loadOffLooper(() -> { bindLastRow(lv); bindLastRow(lv); });
		assertEquals(25, lv.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30, lv.getAdapter().getCount());
	}

	@Test
	public void sortedAndScrappedViewsTakeInTheNextPage() {
		// Both orders, A to Z and scrapped first, go through the same check: after switching,
		// showing row 24 must grow the list on screen to 30.
		for (int button : new int[] { R.id.btn_abc, R.id.btn_scrap }) {
			TermSubActivity s = kicks().get();
			ListView lv = list(s, 25);
			// The nor button opens the sub menu that holds the order buttons.
			s.findViewById(R.id.btn_sub_menu_nor).performClick();
			s.findViewById(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			lv.setSelection(24);
			waitFor(() -> lv.getCount() == 30); // the list on screen was told of the 5 new rows
		}
	}

	@Test
	public void termsComePageByPageAndOpenTheirDetail() {
		TermSubActivity s = kicks().get();
		ListView lv = list(s, 25);
		lv.setSelection(24); // the last row shows: the next 5 of Kicks' 30 come, and no more
		list(s, 30);
		assertEquals("Modumbal chagi", titles(lv, 30).get(29));
		Intent i = tapRow(lv, 1);
		assertEquals(TermContentActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(2, i.getIntExtra("index", -1));
		assertEquals("N", i.getStringExtra("scrap"));
		// Without a session isScrap is false; after login it is true.
		assertFalse(i.getBooleanExtra("isScrap", true));
		assertEquals(1, i.getIntExtra("groupid", -1));
	}

	@Test
	public void abcSortsTheTermsByTitle() {
		TermSubActivity s = kicks().get();
		ListView lv = list(s, 25);
		s.findViewById(R.id.btn_sub_menu_nor).performClick();
		assertEquals(View.VISIBLE, s.findViewById(R.id.quick_background).getVisibility());
		s.findViewById(R.id.btn_abc).performClick();
		// 150 ms lets the sub menu close and hide quick_background.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		assertEquals(View.INVISIBLE, s.findViewById(R.id.quick_background).getVisibility());
		assertEquals(Arrays.asList("An chagi", "Ap chagi", "Ap ollyeo chagi"), titles(lv, 3));
		// After sorting, row 0 is An chagi and passes its own index, 13, so a tap follows the
		// sorted item, not its old position.
		assertEquals(13, tapRow(lv, 0).getIntExtra("index", -1));
	}

	@Test
	public void scrappedTermsComeFirstAndAScrapInTheDetailShowsOnReturn() {
		// The scrapped-first order and the bookmark both need a session.
		login();
		ActivityController<TermSubActivity> sub = kicks();
		ListView lv = list(sub.get(), 25);
		sub.get().findViewById(R.id.btn_sub_menu_nor).performClick();
		sub.get().findViewById(R.id.btn_scrap).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Dollyeo chagi is already scrapped and comes first; the rest keep the normal order.
		assertEquals(Arrays.asList("Dollyeo chagi", "Ap chagi", "Yeop chagi"), titles(lv, 3));
		Intent open = tapRow(lv, 2); // Yeop chagi, not scrapped yet
		assertEquals(3, open.getIntExtra("index", -1));
		assertTrue(open.getBooleanExtra("isScrap", false));

		// Pausing the list lets its later resume reload it, as leaving and returning would.
		sub.pause();
		ActivityController<TermContentActivity> dc = Robolectric.buildActivity(TermContentActivity.class, open).setup();
		TermContentActivity c = dc.get();
		waitFor(() -> c.findViewById(R.id.iv_bookmark1) != null);
		c.findViewById(R.id.iv_bookmark1).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(context.getString(R.string.term_content_scrap_success), ShadowToast.getTextOfLatestToast());
		// A successful scrap shows the success toast and switches the bookmark to its selected
		// icon.
		assertEquals(R.drawable.tm_icon_bookmark_sel, resId(c.findViewById(R.id.iv_bookmark1)));
		c.findViewById(R.id.btn_back).performClick();
		assertTrue(c.isFinishing());
		dc.pause();
		sub.resume();
		ListView back = sub.get().findViewById(R.id.list);
		// On resume the list reloads its 25 rows with Yeop chagi now among the scrapped, so it
		// moves to second place.
		waitFor(() -> back.getAdapter().getCount() == 25 && titles(back, 2).get(1).equals("Yeop chagi"));
		assertEquals(Arrays.asList("Dollyeo chagi", "Yeop chagi", "Ap chagi", "Dwit chagi"), titles(back, 4));
		// The reloaded row draws its star as selected.
		assertEquals(R.drawable.ge_icon_star_sel, resId(back.getChildAt(1).findViewById(R.id.iv_star)));
	}

	@Test
	public void speakerDownloadsTheSoundOnceThenPlaysItFromStorage() {
		watchPlayers();
		ListView lv = list(kicks().get(), 25);
		// Nothing is stored yet, so the first tap must download.
		assertFalse(sound.exists());
		lv.getChildAt(0).findViewById(R.id.rl_speaker).performClick();
		waitFor(() -> playing(1));
		// The stored file has the served file's length, so the download was written in full.
		assertEquals(new File("stubs/backend/data/files/snd/kick.wav").length(), sound.length());
		lv.getChildAt(1).findViewById(R.id.rl_speaker).performClick();
		assertTrue(playing(2)); // at once, from the stored file: no download went out
		// Before playing the second term the screen released its first player.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState()); // the screen's own player made way
	}

	@Test
	public void anUnreadableStoredSoundPlaysNothingAndDoesNotCrash() throws IOException {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			players.add(shadow);
			// ASSERT makes any call a device would refuse fail the test, so the app must not use a
			// player whose data source failed.
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT); // a call a device refuses
		});
		File stored = new File(CommonConstants.DefaultPath + "/video/kick.wav");
		stored.getParentFile().mkdirs();
		// A stored file exists, so the app takes the storage path and does not download.
		Files.write(stored.toPath(), new byte[] { 1 });
		// Setting this path as a data source throws IOException.
		ShadowMediaPlayer.addException(DataSource.toDataSource(stored.getPath()), new IOException("unreadable"));
		ListView lv = list(kicks().get(), 25);
		lv.getChildAt(0).findViewById(R.id.rl_speaker).performClick();
		// The only player created ends released without ever starting.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState()); // released, never started
	}

	@Test
	public void detailShowsTheTermItsPictureAndPlaysItsSound() {
		watchPlayers();
		TermContentActivity c = detail(new Intent(context, TermContentActivity.class).putExtra("index", 1).putExtra("scrap", "N"));
		// The picture loads after the texts, so its drawable is polled.
		waitFor(() -> ((ImageView) c.findViewById(R.id.iv_pic)).getDrawable() != null);
		assertEquals("Ap chagi", text(c, R.id.tv_title));
		assertEquals("Front kick", text(c, R.id.tv_subtitle));
		assertEquals("Lift the knee and snap the ball of the foot straight forward.", text(c, R.id.tv_content));
		c.findViewById(R.id.iv_sound).performClick();
		waitFor(() -> playing(1)); // once downloaded into DefaultPath/video
		c.findViewById(R.id.iv_bookmark1).performClick(); // no session: the login screen
		assertEquals(FacebookLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void searchedTermOpensItsDetail() {
		SearchActivity s = launch(SearchActivity.class, null);
		TextView input = s.findViewById(R.id.input);
		input.setText("yeop");
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Intent i = tapRow(list(s, 2), 0); // Yeop chagi, Twieo yeop chagi
		assertEquals("Yeop chagi", text(detail(i), R.id.tv_title));
	}

	@Test
	public void detailLayoutAndTitleOrderRules() {
		TermContentActivity noPic = detail(new Intent(context, TermContentActivity.class).putExtra("index", 4));
		assertEquals("Dwit chagi", text(noPic, R.id.tv_title));
		assertNull(noPic.findViewById(R.id.iv_pic)); // photo "-99": the layout without a picture
		// An unknown index leaves an empty title rather than failing.
		assertEquals("", text(detail(new Intent(context, TermContentActivity.class).putExtra("index", 999)), R.id.tv_title));
		TermSubEntry an = new TermSubEntry(), ap = new TermSubEntry();
		an.setTitle("an");
		// "an" in lower case and "Ap" in upper case check that the order ignores case.
		ap.setTitle("Ap");
		assertTrue(new TermSubEntry(true).compare(an, ap) < 0); // A to Z, whatever the case
	}
}
