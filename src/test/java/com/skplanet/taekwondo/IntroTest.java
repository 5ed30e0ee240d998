/*
 * Drives the launcher screen through Robolectric and checks the chain of dialogs it can show:
 * mobile-data consent or the no-network message, the per-language update notice, the account
 * dialog, and the store update offer when the backend reports a newer version. Each launch goes
 * through launchIntro, which resets the dialog shadows so dialog() and versionDialog() see only
 * that launch's dialogs. The test then clicks buttons and reads the next started intent. Shared
 * preferences keep state between launches inside one test (notice number per language, the "3g"
 * setting, the session), so the order of launches matters.
 */
package com.skplanet.taekwondo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.skplanet.taekwondo.backend.BackendServer;
import com.skplanet.taekwondo.util.CommonConstants;
import com.skplanet.taekwondo.util.CommonMethod;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class IntroTest extends AppTestBase {
	/**
	 * Holds the edited store.json served by the newer backend; JUnit deletes the folder after each
	 * test.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** Opens the launcher activity by the manifest's launcher intent, as the device does; forgets earlier dialogs. */
	private Activity launchIntro() throws Exception {
		// Both resets are needed. Without them, getShownDialogs and getLatestAlertDialog still
		// return the previous launch's dialogs, and dialog() would return a stale one at once.
		ShadowDialog.reset();
		ShadowAlertDialog.reset();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup() runs the whole start-up sequence through resume, so the intro's first request
		// and dialog are started before this returns.
		return Robolectric.buildActivity(cls, launch).setup().get();
	}

	/** The dialog in front (a clicked one is gone); the notice's dialogs come after its request. */
	private AlertDialog dialog() {
		// Requires isShowing as well as non-null, because the latest dialog may be one a click has
		// just dismissed.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		// Idling runs the work the click posted (dismissal, next dialog, startActivity) before the
		// caller inspects the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String title(AlertDialog d) {
		// String.valueOf turns a null title into "null", so a missing title gives an assertion
		// mismatch rather than a NullPointerException.
		return String.valueOf(shadowOf(d).getTitle());
	}

	private static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	private void assertWentOn(Activity intro) {
		// Waits for the finish first, because the move to MainActivity may come from a background
		// request's callback.
		waitFor(intro::isFinishing);
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void noticeIsShownUntilOkPerLanguage() throws Exception {
		launchIntro();
		AlertDialog notice = dialog();
		assertEquals("New kicks in the dictionary", title(notice));
		assertEquals("Thirty kicks with sounds are now in the dictionary. Tap the star to keep your favourites on top.",
				((TextView) notice.findViewById(R.id.updatetext)).getText().toString());
		click(notice, AlertDialog.BUTTON_NEGATIVE); // "Remind me later"
		assertEquals("Facebook account", title(ShadowAlertDialog.getLatestAlertDialog()));

		launchIntro();
		notice = dialog();
		assertEquals("New kicks in the dictionary", title(notice));
		click(notice, AlertDialog.BUTTON_POSITIVE);
		assertEquals(7, CommonMethod.getNotificationNumber(context, "en"));
		assertEquals("Facebook account", title(ShadowAlertDialog.getLatestAlertDialog()));

		launchIntro(); // seen: straight to the account dialog
		assertEquals("Facebook account", title(dialog()));

		// commit() writes synchronously, so the next launch already reads "fr".
		context.getSharedPreferences("LANGUAGE", 0).edit().putString("lng", "fr").commit();
		launchIntro();
		assertEquals("Mise à jour", title(dialog()));
		assertEquals(0, CommonMethod.getNotificationNumber(context, "fr"));
	}

	@Test
	public void newerBackendVersionOffersTheUpdate() throws Exception {
		JSONObject store = new JSONObject(new String(Files.readAllBytes(new File("stubs/backend/data/store.json").toPath()),
				StandardCharsets.UTF_8));
		store.getJSONObject("version").put("version", 2);
		File dir = tmp.newFolder();
		Files.write(new File(dir, "store.json").toPath(), store.toString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("backend.data", dir.getPath());
		BackendServer newer = BackendServer.start(0);
		System.clearProperty("backend.data");
		try {
			// Points the intro's requests at the newer server.
			CommonConstants.DefaultRightUrl = "http://127.0.0.1:" + newer.getPort() + "/";
			Activity intro = launchIntro();
			// Searches by message instead of using dialog(), because the notice or account dialog
			// may be the latest one when the version answer arrives.
			waitFor(() -> versionDialog() != null);
			click(versionDialog(), AlertDialog.BUTTON_POSITIVE);
			Intent update = nextStarted();
			assertEquals(Intent.ACTION_VIEW, update.getAction());
			assertEquals("market://details?id=com.skplanet.taekwondo", update.getDataString());
			assertTrue(intro.isFinishing());

			// Tapped on before the version answer: the intro has left and shows no update dialog after.
			ShadowDialog.reset();
			// create() without setup or a looper run leaves the version request unanswered, so the
			// tap below comes before any answer.
			intro = Robolectric.buildActivity(UserIntroActivity.class).create().get(); // no looper run yet
			intro.findViewById(R.id.rl_intro).performClick();
			// Ends once no other thread's stack mentions UserIntroActivity. This ensures the late
			// answers have been handled before the test checks that no update dialog appeared.
			waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> t.getKey() != Thread.currentThread()
					&& Arrays.toString(t.getValue()).contains(UserIntroActivity.class.getName()))); // its requests ended
			assertWentOn(intro);
			assertEquals(null, versionDialog());
		} finally {
			// Stops the extra server even when an assertion fails, freeing its port.
			newer.stop();
		}
	}

	private AlertDialog versionDialog() {
		// Returns the first shown AlertDialog carrying the update message, or null if there is
		// none.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && "A new version is available. Update now?".equals(
					message((AlertDialog) d))) return (AlertDialog) d;
		return null;
	}

	@Test
	public void mobileDataAsksConsentUnlessAllowedInSettings() throws Exception {
		setNetwork(ConnectivityManager.TYPE_MOBILE, "UMTS");
		launchIntro();
		AlertDialog consent = dialog();
		assertEquals("You are on a 3G connection. Data charges may apply. Continue?", message(consent));
		click(consent, AlertDialog.BUTTON_POSITIVE);
		assertEquals("New kicks in the dictionary", title(dialog()));

		setNetwork(ConnectivityManager.TYPE_MOBILE, "LTE");
		Activity intro = launchIntro();
		consent = dialog();
		assertEquals("You are on an LTE connection. Data charges may apply. Continue?", message(consent));
		click(consent, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(intro.isFinishing());

		context.getSharedPreferences("SettingPage", 0).edit().putBoolean("3g", true).commit();
		launchIntro();
		assertEquals("New kicks in the dictionary", title(dialog()));
	}

	@Test
	public void withoutNetworkOnlyLeaves() throws Exception {
		// With no connection, the only dialog is the no-network message, and its button finishes
		// the intro.
		setNetwork(-1, null);
		Activity intro = launchIntro();
		AlertDialog d = dialog();
		assertEquals("No network connection. Check your network and try again.", message(d));
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertTrue(intro.isFinishing());

		// A Wi-Fi-only tablet off its Wi-Fi: no mobile network at all
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		intro = launchIntro();
		d = dialog();
		assertEquals("No network connection. Check your network and try again.", message(d));
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertTrue(intro.isFinishing());
	}

	@Test
	public void introComesUpAndGoesOnWhileTheBackendDoesNotAnswer() throws Exception {
		// A backlog of 10 lets connections be accepted in the queue without ever being read, so
		// each request hangs until the socket closes.
		try (ServerSocket silent = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"))) { // accepts, never answers
			CommonConstants.DefaultRightUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/";
			Thread ui = Thread.currentThread();
			// Every 50 ms the daemon timer checks whether the UI thread is inside
			// callNewNotification. If it is, the timer closes the socket, which fails the hanging
			// request and lets the launch return.
			Timer watchdog = new Timer(true); // frees an intro whose UI thread waits for the answer
			watchdog.schedule(new TimerTask() {
				public void run() {
					if (Arrays.toString(ui.getStackTrace()).contains("UserIntroActivity.callNewNotification")) try { silent.close(); } catch (Exception e) { }
				}
			}, 0, 50);
			Activity intro = launchIntro();
			// The socket is closed here only if the watchdog had to free a UI thread blocked on
			// the backend.
			assertFalse("the intro waited for the backend", silent.isClosed());
			intro.findViewById(R.id.rl_intro).performClick();
			assertWentOn(intro);
			// The timer stops here; try-with-resources closes the socket afterwards.
			watchdog.cancel();
		}
	}

	@Test
	public void laterGoesOnAndIsRemembered() throws Exception {
		// Number 7 for "en" marks the notice as seen, so the first dialog is the account one.
		CommonMethod.putNotificationNumber(context, 7, "en");
		Activity intro = launchIntro();
		click(dialog(), AlertDialog.BUTTON_NEGATIVE); // "Later"
		assertWentOn(intro);
		intro = launchIntro();
		assertWentOn(intro);
		// launchIntro reset the shadow, so null means the second launch showed no alert at all.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void accountDialogLogsInAndGoesOn() throws Exception {
		CommonMethod.putNotificationNumber(context, 7, "en");
		Activity intro = launchIntro();
		// Logging in stores a valid session and the username "localuser" before going on.
		click(dialog(), AlertDialog.BUTTON_POSITIVE); // "Log in"
		assertTrue(CommonMethod.isloadFacebookSessionValid(context));
		assertEquals("localuser", CommonMethod.getFacebookInfoFromPref(context, "username"));
		assertWentOn(intro);
	}

	@Test
	public void backgroundTapGoesOn() throws Exception {
		Activity intro = launchIntro();
		// A tap on the background goes on to MainActivity without any dialog.
		intro.findViewById(R.id.rl_intro).performClick();
		assertWentOn(intro);
	}

	@Test
	public void commonRulesForLanguageAndSession() {
		String[][] lang = { { "zh", "ch" }, { "ja", "jp" }, { "es", "sp" }, { "ko", "ko" }, { "en", "en" }, { "fr", "fr" },
				{ "ch", "ch" }, { "sp", "sp" }, { "jp", "jp" }, { "de", "en" } };
		for (String[] l : lang) {
			context.getSharedPreferences("LANGUAGE", 0).edit().putString("lng", l[0]).commit();
			// l[0] as the message names the failing code.
			assertEquals(l[0], l[1], CommonMethod.loadLanguageForData(context));
		}
		assertFalse(CommonMethod.isloadFacebookSessionValid(context)); // none
		long now = System.currentTimeMillis();
		// A session counts as valid when a token is stored and expires_in is 0 or in the future.
		// Here now − 1000 is the only invalid case, which is what expires != now − 1000 expects.
		for (long expires : new long[] { now + 60000, now - 1000, 0 }) { // valid, expired, never expires
			context.getSharedPreferences("facebook-session", 0).edit().putString("access_token", "t").putLong("expires_in", expires).commit();
			assertEquals(expires != now - 1000, CommonMethod.isloadFacebookSessionValid(context));
		}
	}
}
