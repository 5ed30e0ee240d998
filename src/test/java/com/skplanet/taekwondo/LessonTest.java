/*
 * Covers the lesson section: the group list and its login gate, the quick menu, and each lesson's
 * download in LessonSubActivity with progress, stop, cancel, resume, storage check, unzip and
 * playback in VodPlayer. A lesson's state on storage sets its row label. A folder
 * "<name>/lesson.mp4" shows Play, a partial "<name>.zip" shows Downloading, and nothing shows
 * Free. Free space is faked through ShadowStatFs, and files are served by the stub backend.
 */
package com.skplanet.taekwondo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.skplanet.taekwondo.lesson.LessonActivity;
import com.skplanet.taekwondo.lesson.LessonSubActivity;
import com.skplanet.taekwondo.lesson.VodPlayer;
import com.skplanet.taekwondo.term.TermActivity;
import com.skplanet.taekwondo.util.CommonConstants;
import com.skplanet.taekwondo.util.FacebookLoginActivity;
import com.skplanet.taekwondo.util.SearchActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

public class LessonTest extends AppTestBase {

	private File file(String name) {
		// An empty name gives the video folder itself, which is created before partial archives
		// are written.
		return new File(CommonConstants.DefaultPath + "/video/" + name);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static View row(LessonSubActivity a, int pos) {
		ListView list = (ListView) a.findViewById(R.id.list);
		// A null convertView makes the adapter build a fresh row, so its texts reflect the
		// adapter's current data.
		return list.getAdapter().getView(pos, null, list);
	}

	private static void freeBlocks(int n) { // of 4 KB; one holds twice an archive
		// Registers 100 total blocks with n both free and available. One block is enough for a
		// lesson, while 0 brings up the needs-more-storage dialog.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, n, n);
	}

	/** Logs in, opens Lesson and taps its first group. */
	private LessonSubActivity openFirstGroup() {
		freeBlocks(1);
		// Login comes first, because tapping a group without a session opens the login screen
		// instead.
		login();
		ListView groups = (ListView) launch(LessonActivity.class, null).findViewById(R.id.list);
		// Groups and lessons arrive from the backend asynchronously, so both counts are awaited.
		waitFor(() -> groups.getAdapter().getCount() == 2);
		shadowOf(groups).performItemClick(0);
		LessonSubActivity a = launch(LessonSubActivity.class, nextStarted());
		waitFor(() -> a.item.size() == 2);
		return a;
	}

	/** Taps the row and waits for the dialog that follows (a new one). */
	private AlertDialog tap(LessonSubActivity a, int pos) {
		// Remembers the current latest dialog so the wait ends only when a different one appears.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf((ListView) a.findViewById(R.id.list)).performItemClick(pos);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void groupsListAndNeedALogin() {
		LessonActivity a = launch(LessonActivity.class, null);
		ListView list = (ListView) a.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Poomsae", text(row, R.id.tv_maintext));
		assertEquals("The Taegeuk forms step by step", text(row, R.id.tv_subtext));
		shadowOf(list).performItemClick(0);
		assertEquals(FacebookLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void quickMenuSearchAndBack() {
		LessonActivity a = launch(LessonActivity.class, null);
		a.findViewById(R.id.btn_search).performClick();
		assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The first child of the content view is the sliding container; its scrollX shows whether
		// the quick menu is in view.
		View slider = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(slider.getScrollX() > 0);
		a.findViewById(R.id.btn_quick_menu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("the quick menu slides in", 0, slider.getScrollX());
		a.findViewById(R.id.btn_term).performClick();
		assertEquals(TermActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(a.isFinishing());
		LessonActivity b = launch(LessonActivity.class, null);
		waitFor(() -> ((ListView) b.findViewById(R.id.list)).getAdapter().getCount() == 2);
		b.onBackPressed();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(b.isFinishing());
	}

	@Test
	public void downloadsWithProgressUnzipsAndPlays() {
		LessonSubActivity a = openFirstGroup();
		View row = row(a, 0);
		assertEquals("Stances and footwork", text(row, R.id.tv_maintext));
		assertEquals("Walking, front and back stance", text(row, R.id.tv_subtext));
		assertEquals("03:20", text(row, R.id.tv_timer));
		assertEquals("Free", text(row, R.id.tv_free));

		AlertDialog ask = tap(a, 0);
		assertEquals("'Stances and footwork' will be downloaded. Download now?", shadowOf(ask).getMessage().toString());
		ok(ask);
		// The completion dialog is the next new one after the confirmation.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
		AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Download complete", shadowOf(end).getTitle().toString());
		assertTrue(file("basic_1/lesson.mp4").isFile());
		assertFalse(file("basic_1.zip").exists());
		assertEquals("Play", text(row(a, 0), R.id.tv_free));

		ok(end);
		Intent play = nextStarted();
		assertEquals(VodPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals("video/basic_1", play.getStringExtra("path"));
	}

	@Test
	public void aDownloadedLessonPlaysInVodPlayer() throws Exception {
		// The assertions only need the file to exist; its contents are never checked.
		file("basic_1").mkdirs();
		Files.write(file("basic_1/lesson.mp4").toPath(), new byte[] { 1, 2, 3 });
		LessonSubActivity a = openFirstGroup();
		assertEquals("Play", text(row(a, 0), R.id.tv_free));
		shadowOf((ListView) a.findViewById(R.id.list)).performItemClick(0);
		// A downloaded lesson opens no dialog; the tap goes straight to VodPlayer.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		VodPlayer p = launch(VodPlayer.class, nextStarted());
		VideoView video = (VideoView) p.findViewById(R.id.VideoView);
		assertEquals("Stances and footwork", text(p.getWindow().getDecorView(), R.id.tv_title));
		// The player joins DefaultPath with the intent's relative path into this absolute file
		// path.
		assertEquals(file("basic_1/lesson.mp4").getAbsolutePath(), shadowOf(video).getVideoPath());
		assertTrue(video.isPlaying());
		// The same button toggles between pause and play.
		p.findViewById(R.id.button_play_pause).performClick();
		assertFalse(video.isPlaying());
		p.findViewById(R.id.button_play_pause).performClick();
		assertTrue(video.isPlaying());
		p.findViewById(R.id.close).performClick();
		assertTrue(p.isFinishing());
	}

	/** Starts the row's download; while its worker waits to post the first block's progress (we hold the
	 *  main queue), taps the row and picks stop (0) or cancel (1). Returns the dialog once the worker ended. */
	private AlertDialog interrupt(LessonSubActivity a, int pos, int choice) throws Exception {
		AlertDialog ask = tap(a, pos);
		Thread worker = null;
		AlertDialog pause;
		// The app's progress post has to take this monitor. While the block holds it, the worker
		// stalls after its first block and cannot end before the pause dialog is answered. The
		// test thread can still post, because the monitor is reentrant.
		synchronized (Looper.getMainLooper().getQueue()) {
			ok(ask);
			// A positive rate shows the worker has recorded progress for the first block.
			waitFor(() -> a.item.get(pos).getF_rate() > 0);
			for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
				if (Arrays.toString(t.getValue()).contains("FileDownload.<init>")) worker = t.getKey();
			View row = row(a, pos);
			// A width strictly between 0 and the screen width shows partial progress.
			int bar = row.findViewById(R.id.iv_bot_probar).getLayoutParams().width;
			assertTrue(bar > 0 && bar < a.getResources().getDisplayMetrics().widthPixels);
			assertEquals(View.VISIBLE, row.findViewById(R.id.layout_probar).getVisibility());
			pause = tap(a, pos);
			// Picks the list item (0 stop, 1 cancel) before OK confirms it.
			shadowOf(pause).clickOnItem(choice);
			ok(pause);
		}
		// Outside the block the worker can post and end. The join waits up to 10 s, and idling
		// then applies its posted updates.
		worker.join(10000);
		shadowOf(Looper.getMainLooper()).idle();
		return pause;
	}

	@Test
	public void stopAndCancelMidDownload() throws Exception {
		LessonSubActivity a = openFirstGroup();
		assertSame(interrupt(a, 0, 0), ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(file("basic_1.zip").isFile());
		assertFalse(file("basic_1").exists());
		assertEquals("Downloading", text(row(a, 0), R.id.tv_free));

		assertSame(interrupt(a, 1, 1), ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(file("basic_2.zip").exists());
		assertFalse(file("basic_2").exists());
		assertEquals("Free", text(row(a, 1), R.id.tv_free));
		assertEquals(View.INVISIBLE, row(a, 1).findViewById(R.id.layout_probar).getVisibility());
	}

	@Test
	public void shortStorageThenAPartialArchiveResumesWithRangeOrIsCancelled() throws Exception {
		byte[] zip = Files.readAllBytes(new File("stubs/backend/data/files/lesson/basic_1.zip").toPath());
		file("").mkdirs();
		// Arrays.copyOf truncates the archive to its first 1024 bytes.
		Files.write(file("basic_1.zip").toPath(), Arrays.copyOf(zip, 1024));
		Files.write(file("basic_2.zip").toPath(), Arrays.copyOf(zip, 1024));
		LessonSubActivity a = openFirstGroup();
		assertEquals("Downloading", text(row(a, 0), R.id.tv_free));
		freeBlocks(0);
		AlertDialog full = tap(a, 0);
		assertEquals("'Stances and footwork' needs more free storage. Open the settings?", shadowOf(full).getMessage().toString());
		ok(full);
		assertEquals(Settings.ACTION_SETTINGS, nextStarted().getAction());

		freeBlocks(1);
		AlertDialog resume = tap(a, 0);
		ok(resume);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != resume);
		assertEquals("Download complete", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("only the rest was fetched", 2007, file("basic_1/lesson.mp4").length());

		AlertDialog cancel = tap(a, 1);
		shadowOf(cancel).clickOnItem(1);
		ok(cancel);
		assertFalse(file("basic_2.zip").exists());
		assertEquals("Free", text(row(a, 1), R.id.tv_free));
	}

	@Test
	public void aBrokenArchiveOrALostServerIsToldAndLeavesTheRowFree() throws Exception {
		byte[] zip = Files.readAllBytes(new File("stubs/backend/data/files/lesson/basic_1.zip").toPath());
		// Byte 500 lies inside the 1024 bytes written below.
		zip[500] ^= 0x55; // a damaged byte in the part already on storage
		file("").mkdirs();
		Files.write(file("basic_1.zip").toPath(), Arrays.copyOf(zip, 1024));
		LessonSubActivity a = openFirstGroup();
		AlertDialog resume = tap(a, 0);
		ok(resume);
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("'Stances and footwork' could not be downloaded. Please try again.", ShadowToast.getTextOfLatestToast());
		assertSame("no download complete dialog", resume, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(file("basic_1").exists());
		assertFalse(file("basic_1.zip").exists());
		assertEquals("Free", text(row(a, 0), R.id.tv_free));

		// With the shared server gone, the second download fails at the connection.
		server.stop();
		ok(tap(a, 1));
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("'Basic kicks' could not be downloaded. Please try again.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, row(a, 1).findViewById(R.id.layout_probar).getVisibility());
	}
}
