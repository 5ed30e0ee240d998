/*
 * Robolectric tests of the about section: the help screen's rows, the language of the notice page,
 * the company text and the player profiles. Each test launches a screen through AppTestBase with
 * the local backend already running, taps views with performClick and reads the next started
 * screen from the shadow application. noticeUrl serves both notice tests by running the main
 * looper until the notice screen's WebView has been given a URL.
 */
package com.skplanet.taekwondo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.skplanet.taekwondo.setting.CompanyActivity;
import com.skplanet.taekwondo.setting.HelpActivity;
import com.skplanet.taekwondo.setting.HelpDetailActivity;
import com.skplanet.taekwondo.setting.ProfileActivity;
import com.skplanet.taekwondo.setting.ProfileDetailActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AboutTest extends AppTestBase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps a view and returns the screen it started, checking which one. */
	private Intent tap(Activity a, int id, Class<?> expected) {
		// nextStarted takes the next started intent off the queue, so each tap is matched with the
		// screen it started; a tap that starts nothing fails on a null intent.
		a.findViewById(id).performClick();
		Intent next = nextStarted();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The URL the notice screen's WebView asked for. */
	private String noticeUrl() {
		WebView web = (WebView) launch(HelpDetailActivity.class, null).findViewById(R.id.webview);
		// The URL may be set only after the looper runs, so this waits up to waitFor's ten seconds
		// rather than reading it at once.
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void aboutRowsOpenTheirScreens() {
		// All three rows are tapped on the same help screen, in order, each checked against the
		// screen it must open.
		Activity help = launch(HelpActivity.class, null);
		tap(help, R.id.help, HelpDetailActivity.class);
		tap(help, R.id.company, CompanyActivity.class);
		tap(help, R.id.model, ProfileActivity.class);
		help.findViewById(R.id.backbtn).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void noticeScreenLoadsTheBackendNoticesOfTheDataLanguage() throws Exception {
		// The stored ko wins over the system language, so the URL carries lang=ko whatever the
		// device locale.
		context.getSharedPreferences("LANGUAGE", 0).edit().putString("lng", "ko").commit();
		String url = noticeUrl();
		assertEquals("http://127.0.0.1:" + server.getPort() + "/Notice.do?lang=ko", url);
		String page;
		// The page is fetched straight from the backend to check that it holds the Korean notice
		// and not the English Welcome one.
		try (InputStream in = new URL(url).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(page, page.contains("업데이트 안내"));
		assertFalse(page, page.contains("Welcome"));
	}

	/** With no language chosen, the system language maps to the data codes; unknown ones get en. */
	@Test
	public void noticeLanguageFollowsTheSystemLanguageWhenNoneIsChosen() {
		// Each pair is a system language and the code expected in the URL: es, zh and ja are
		// mapped, while de is not a data language and falls back to en; nothing is stored under
		// lng, so setQualifiers decides.
		String[][] cases = {{"es", "sp"}, {"zh", "ch"}, {"ja", "jp"}, {"de", "en"}};
		for (String[] c : cases) {
			RuntimeEnvironment.setQualifiers(c[0]);
			assertTrue(c[0], noticeUrl().endsWith("Notice.do?lang=" + c[1]));
		}
	}

	@Test
	public void companyShowsItsTextAndBackFinishes() {
		Activity a = launch(CompanyActivity.class, null);
		assertEquals("Company", text(a, R.id.textView));
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches views whose text contains the phrase, ignoring case, so
		// exactly one match means the text is shown once.
		a.getWindow().getDecorView().findViewsWithText(found, "a community board for the sport", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		a.findViewById(R.id.backbtn).performClick();
		assertTrue(a.isFinishing());
	}

	/** Each profile button opens the detail screen with that player's picture, highlights and site. */
	@Test
	public void profileButtonsOpenTheirPlayersDetails() {
		// The arrays are parallel: index i of each describes the player behind buttons[i].
		int[] buttons = {R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6};
		String[] names = {"Luis", "Park Minho", "Choi Yuna", "Dana", "Tobias", "Han Seojin"};
		int[] pics = {R.drawable.st_profile_marco, R.drawable.st_profile_jackyoung, R.drawable.st_profile_sukkyeong,
				R.drawable.st_profile_tammy, R.drawable.st_profile_fabian, R.drawable.st_profile_junghee};
		String[] firstHighlights = {"World Championships - Bronze", "National Team Trials - 1st",
				"Continental Championships - Gold", "World Championships - Gold", "World Championships - Silver",
				"World Cup - Gold"};
		String[] sites = {"luis", "minho", "yuna", "dana", "tobias", "seojin"};
		Activity profiles = launch(ProfileActivity.class, null);
		for (int i = 0; i < buttons.length; i++) {
			// The intent the button started is launched as the detail screen, so its extras decide
			// what that screen shows.
			Activity d = launch(ProfileDetailActivity.class, tap(profiles, buttons[i], ProfileDetailActivity.class));
			assertEquals(names[i], text(d, R.id.profile_name));
			// getCreatedFromResId compares which drawable resource the picture came from, not its
			// pixels.
			assertEquals(names[i], pics[i],
					shadowOf(((ImageView) d.findViewById(R.id.profile_pic)).getDrawable()).getCreatedFromResId());
			// Only the first line of the highlights text is compared.
			assertEquals(names[i], firstHighlights[i], text(d, R.id.highlights_sub2).split("\n")[0]);
			assertEquals("twitter.com/example_" + sites[i], text(d, R.id.site_name_sub));
		}
	}
}
