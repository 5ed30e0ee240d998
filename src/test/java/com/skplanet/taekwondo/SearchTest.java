/*
 * Drives the search screen end to end: each test types a word through search, waits for the result
 * list's adapter, then checks the rendered rows, what a tap starts and what the next search screen
 * offers from its history. Results come grouped as Terms, Lessons and Videos, with the group's
 * header text only on its first row, and further pages of ten arrive as the last row is bound.
 * Lesson rows need a session at tap time. The screen field always holds the activity opened by the
 * latest search, so reads of its input must follow the search they concern.
 */
package com.skplanet.taekwondo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.skplanet.taekwondo.lesson.LessonSubActivity;
import com.skplanet.taekwondo.term.TermContentActivity;
import com.skplanet.taekwondo.util.FacebookLoginActivity;
import com.skplanet.taekwondo.util.SearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestBase {

	/**
	 * Overwritten by every search call; the no-result test reads its input after the second
	 * search, not the first.
	 */
	private SearchActivity screen;

	/** Opens the search screen, types the word and presses the keyboard's Done. */
	private ListView search(String word) {
		screen = launch(SearchActivity.class, null);
		AutoCompleteTextView input = screen.findViewById(R.id.input);
		input.setText(word);
		// Done on the input submits the word; the returned list may still have no adapter, so
		// every caller waits for one before counting.
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		return screen.findViewById(R.id.list);
	}

	/** The texts a row shows, its section header first when it has one. */
	private static String texts(View v) {
		// Flattens a row depth-first: a non-empty TextView gives its text plus "|", an empty one
		// gives nothing, and a group gives its children's texts in order, so a Lessons header row
		// reads "Lessons|Stances and footwork|Walking, front and back stance|03:20|Free|".
		if (v instanceof TextView) return ((TextView) v).length() > 0 ? ((TextView) v).getText() + "|" : "";
		StringBuilder sb = new StringBuilder();
		// The instanceof test sits in the loop condition, so any view that is neither a TextView
		// nor a ViewGroup runs no iterations and adds "".
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	private static String row(ListView list, int i) {
		// Binds with a null convert view, so a fresh row is built each time; binding the last row
		// is also what asks for the next page.
		return texts(list.getAdapter().getView(i, null, list));
	}

	@Test
	public void aWordFindsTermsLessonsAndVideosAndIsOfferedNextTime() {
		ListView list = search("front");
		waitFor(() -> list.getAdapter() != null);
		// "front" gives 8 rows: terms in rows 0 to 4 with the header only on row 0, lessons from
		// row 5, videos from row 7.
		assertEquals(8, list.getCount());
		assertEquals("Terms|Ap chagi|Front kick|", row(list, 0));
		assertEquals("Ap kubi|Front stance|", row(list, 4));
		assertEquals("Lessons|Stances and footwork|Walking, front and back stance|03:20|Free|", row(list, 5));
		assertEquals("Videos|Taegeuk Il Jang|Full form, front view|", row(list, 7));

		shadowOf(list).performItemClick(4);
		Intent term = nextStarted();
		assertEquals(TermContentActivity.class.getName(), term.getComponent().getClassName());
		// The term row hands its own term index, 32 for Ap kubi, to the detail screen under
		// "index".
		assertEquals(32, term.getIntExtra("index", -1));

		// A new search screen offers earlier words in its autocomplete; one successful search
		// leaves exactly one entry.
		AutoCompleteTextView next = launch(SearchActivity.class, null).findViewById(R.id.input);
		assertEquals(1, next.getAdapter().getCount());
		assertEquals("front", next.getAdapter().getItem(0));
	}

	@Test
	public void moreRowsOnScrollKeepTheSectionHeadersInPlace() {
		ListView list = search("kick");
		waitFor(() -> list.getAdapter() != null);
		assertEquals(10, list.getCount());
		for (int pages = 2; pages <= 4; pages++) {
			list.setSelection(list.getCount() - 1);
			// Each selection of the last row loads ten more until the results run out: pages 2, 3
			// and 4 expect 20, 30, then min(40, 34) = 34.
			int rows = Math.min(pages * 10, 34);
			waitFor(() -> list.getCount() == rows);
		}
		// Later pages keep headers only where a group starts: row 28 is a plain term, 29 opens
		// Lessons, 30 opens Videos, and 33 is a plain video row.
		assertEquals("Modumbal chagi|Both-feet kick|", row(list, 28));
		assertEquals("Lessons|Basic kicks|Front, side and roundhouse kick|04:05|Free|", row(list, 29));
		assertEquals("Videos|Roundhouse kick tips|Pivot, chamber and snap|", row(list, 30));
		assertEquals("Counter attacks|Answering a roundhouse kick|", row(list, 33));
	}

	@Test
	public void noResultToastAndLessonRowsNeedASession() {
		ListView none = search("zzz");
		// An empty result is reported by a toast, and the list keeps zero rows.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(context.getString(R.string.no_search_result), ShadowToast.getTextOfLatestToast());
		assertEquals(0, none.getCount());

		ListView list = search("taegeuk");
		waitFor(() -> list.getAdapter() != null);
		// "zzz" found nothing, so it is not offered
		assertEquals(0, ((AutoCompleteTextView) screen.findViewById(R.id.input)).getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		assertEquals(FacebookLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The same list is tapped again after login, so the session is checked on each tap, not
		// when the rows were built.
		login();
		shadowOf(list).performItemClick(1);
		Intent lesson = nextStarted();
		assertEquals(LessonSubActivity.class.getName(), lesson.getComponent().getClassName());
		assertEquals(2, lesson.getIntExtra("groupid", -1));
		shadowOf(list).performItemClick(3);
		// Row 3 of this result starts no activity, and nextStarted reports that as null.
		assertNull(nextStarted());
	}

	@Test
	public void aPageIsFetchedOnceAndItsRowsAreAddedOnTheUiThread() throws Exception {
		ListView list = search("kick");
		waitFor(() -> list.getAdapter() != null);
		for (int i = 0; i < 3; i++) row(list, 9); // the last row is drawn again before its page arrives
		// Joins every thread whose class name begins with SearchActivity's, waiting up to 10 s
		// each, so the fetch has finished before the counts are read.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith(SearchActivity.class.getName())) t.join(10000);
		// The worker has finished, yet the count is still 10: its rows wait on the main looper.
		assertEquals("the list changes only on the UI thread", 10, list.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		// Running the looper adds one page, 20 rows and not 40, so the three binds started a
		// single fetch.
		assertEquals(20, list.getAdapter().getCount());
	}
}
