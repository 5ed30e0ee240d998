/*
 * Covers the settings screen and what its entries change: the screens they start, the login state
 * shown and toggled through FacebookLoginActivity, and the stored preferences for mobile-data
 * consent, auto login and language, plus the paged purchase list. Started activities are only
 * recorded, so tests chain screens by launching the next activity with the intent a tap produced.
 * Preferences written here are read back by UserIntroActivity and CommonMethod, so each test
 * writes its setting before it launches the screen that reads it.
 */
package com.skplanet.taekwondo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.skplanet.taekwondo.setting.BuyListActivity;
import com.skplanet.taekwondo.setting.HelpActivity;
import com.skplanet.taekwondo.setting.SettingActivity;
import com.skplanet.taekwondo.util.CommonMethod;
import com.skplanet.taekwondo.util.FacebookLoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingTest extends AppTestBase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps a view of the screen and returns the screen it started (asserting which one). */
	private Intent tap(Activity a, int id, Class<?> expected) {
		// A click handler may post its startActivity, so the main looper is idled before the
		// started intent is taken.
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = nextStarted();
		// If the tap started nothing, next is null and this line fails with a NullPointerException
		// rather than an assertion message.
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void mainOpensSettingsWhoseEntriesOpenTheirScreens() {
		Activity main = launch(MainActivity.class, null);
		// The main screen's settings button supplies the intent that SettingActivity is launched
		// with, so the two screens are joined as the app joins them.
		SettingActivity s = launch(SettingActivity.class, tap(main, R.id.Btn_Setting, SettingActivity.class));
		assertEquals("1.0", text(s, R.id.tv_version));
		tap(s, R.id.buylist, BuyListActivity.class);
		tap(s, R.id.about, HelpActivity.class);
		// Back starts MainActivity and also finishes the settings screen.
		tap(s, R.id.backbtn, MainActivity.class);
		assertTrue(s.isFinishing());
	}

	@Test
	public void facebookEntryLogsInAndOutThroughTheLoginScreen() {
		SettingActivity s = launch(SettingActivity.class, null);
		assertEquals("Not logged in", text(s, R.id.sns));
		Intent open = tap(s, R.id.check_facebook_setting, FacebookLoginActivity.class);
		// The "isSetting" extra tells the login screen it came from settings; when it closes it
		// starts SettingActivity, which the next launch reuses.
		assertTrue(open.getBooleanExtra("isSetting", false));
		launch(FacebookLoginActivity.class, open).findViewById(R.id.check_facebook).performClick();
		// The login screen closes after a delay, so one second of main-looper time is run before
		// the settings intent exists.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		s = launch(SettingActivity.class, nextStarted());
		// With a session the label shows the session's user name, and the same button now offers
		// to log out.
		assertEquals("Local User", text(s, R.id.sns));
		assertEquals("Log out", text(s, R.id.check_facebook_setting));

		Activity fb = launch(FacebookLoginActivity.class, tap(s, R.id.check_facebook_setting, FacebookLoginActivity.class));
		// On the second visit the login button logs out, and back returns to settings showing both
		// logged-out labels.
		fb.findViewById(R.id.check_facebook).performClick();
		fb.onBackPressed();
		s = launch(SettingActivity.class, nextStarted());
		assertEquals("Not logged in", text(s, R.id.sns));
		assertEquals("Log in", text(s, R.id.check_facebook_setting));
	}

	@Test
	public void consent3gCheckBoxLetsTheIntroSkipItsDialogOnMobileData() {
		SettingActivity s = launch(SettingActivity.class, null);
		s.findViewById(R.id.check_3g).performClick();
		// The checkbox writes true under "3g" in the "SettingPage" preferences at once, before any
		// other screen reads it.
		assertTrue(context.getSharedPreferences("SettingPage", 0).getBoolean("3g", false));
		// A mobile connection (type MOBILE, subtype "HSPA") is the case in which stored consent
		// matters to the intro.
		setNetwork(ConnectivityManager.TYPE_MOBILE, "HSPA");
		launch(UserIntroActivity.class, null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The latest dialog is the intro's notice; this shows no consent dialog was raised after
		// it.
		assertEquals("New kicks in the dictionary",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void autoLoginCheckBoxFollowsThePreference() {
		CommonMethod.putAutoLoginInfo(context, true);
		// The checkbox starts from the stored auto-login flag, and clicking it writes the new
		// value back, here false.
		CheckBox auto = (CheckBox) launch(SettingActivity.class, null).findViewById(R.id.chkAuto);
		assertTrue(auto.isChecked());
		auto.performClick();
		assertFalse(CommonMethod.getAutoLoginInfoByPref(context));
	}

	@Test
	public void chosenLanguageRestartsMainAndReachesTheBackend() {
		SettingActivity s = launch(SettingActivity.class, null);
		s.findViewById(R.id.language).performClick();
		// Item 2 of the language dialog stores the code "fr".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("fr", CommonMethod.loadLanguage(context));
		// Picking a language starts MainActivity again and finishes settings, so every screen is
		// rebuilt in the new language.
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(s.isFinishing());
		ShadowAlertDialog.reset(); // the intro's notice dialog comes after its request
		launch(UserIntroActivity.class, null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The French title shows that the stored language reached the intro's request to the
		// backend.
		assertEquals("Mise à jour", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	/** The six items store the six codes; the dialog marks the current one (system language when none). */
	@Test
	public void languageDialogMapsItemsToCodesAndMarksTheCurrentOne() {
		String[] codes = {"ko", "en", "fr", "ch", "sp", "jp"};
		String[] stored = {"zh", "ko", "en", "fr", "ch", "sp"};
		// stored[i] is saved before the dialog opens and marked[i] is the row it must check. For i
		// = 0, "zh" is none of the six codes and row 3 is checked; for i ≥ 1 the stored code is
		// codes[i-1], so row i-1 is checked.
		int[] marked = {3, 0, 1, 2, 3, 4};
		for (int i = 0; i < codes.length; i++) {
			// commit() writes synchronously, so the screen launched next reads the new value.
			context.getSharedPreferences("LANGUAGE", 0).edit().putString("lng", stored[i]).commit();
			launch(SettingActivity.class, null).findViewById(R.id.language).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// The dialog's list sets its checked row only once the looper has run.
			shadowOf(Looper.getMainLooper()).idle();
			// The stored code is the failure message, so a failing case names itself.
			assertEquals(stored[i], marked[i], d.getListView().getCheckedItemPosition());
			shadowOf(d).clickOnItem(i);
			assertEquals(codes[i], CommonMethod.loadLanguage(context));
		}
	}

	@Test
	public void purchaseListShowsTheUsersPurchasesPageByPage() {
		// The purchase list is fetched for the logged-in user, so a session comes first.
		login();
		Activity a = launch(BuyListActivity.class, null);
		ListView list = (ListView) a.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(10, list.getAdapter().getCount());
		// Showing row 9 fetches the remaining 2 of the user's 12 purchases.
		list.setSelection(9);
		waitFor(() -> list.getAdapter().getCount() == 12);
		View last = list.getAdapter().getView(11, null, list);
		assertEquals("Stances and footwork", ((TextView) last.findViewById(R.id.tv_maintext)).getText().toString());
		// A purchase row shows its purchase time in tv_free.
		assertEquals("2013-01-05 10:12", ((TextView) last.findViewById(R.id.tv_free)).getText().toString());
	}

	/** The last row drawn twice before its page arrives: one fetch, and its rows join the list on the main thread. */
	@Test
	public void purchasePageFetchedOnceAndAddedOnTheMainThread() throws Exception {
		login();
		ListView list = (ListView) launch(BuyListActivity.class, null).findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		list.getAdapter().getView(9, null, list);
		list.getAdapter().getView(9, null, list);
		// Joins threads whose class name starts with BuyListActivity plus "$", its nested classes,
		// waiting up to 10 s each.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith(BuyListActivity.class.getName() + "$")) t.join(10000);
		assertEquals(10, list.getAdapter().getCount());
		waitFor(() -> list.getAdapter().getCount() >= 12);
		// Exactly 12 once the posted rows are added, so the second bind added no duplicate page.
		assertEquals(12, list.getAdapter().getCount());
	}

	/** Error paths: an expired session shows as none; without the backend the list is empty. */
	@Test
	public void expiredSessionAndMissingBackendShowNothing() {
		login();
		// An expires_in of 1 makes the stored session count as expired, so settings shows no
		// login.
		context.getSharedPreferences("facebook-session", 0).edit().putLong("expires_in", 1).commit();
		assertEquals("Not logged in", text(launch(SettingActivity.class, null), R.id.sns));
		// With the backend stopped, the purchase list still gets an adapter, but it has no rows.
		server.stop();
		ListView list = (ListView) launch(BuyListActivity.class, null).findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getCount());
	}
}
