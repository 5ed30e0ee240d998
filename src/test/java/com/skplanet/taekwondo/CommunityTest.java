/*
 * End-to-end tests of the community board against the local backend: paging, likes, deleting a
 * post, reading and writing comments, and failures. Screens are driven with clicks, ListView
 * selections and adapter getView calls, and waitFor lets each worker post its result back to the
 * UI thread. ask posts a form straight to the backend, checking what the server holds apart from
 * what the screens show. The counts follow the backend's data: the board holds 12 posts, served 10
 * per page, and post 10 has 12 comments, so its list shows the header plus 10 comments as 11 rows,
 * then 13 rows.
 */
package com.skplanet.taekwondo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.skplanet.taekwondo.community.CommunityActivity;
import com.skplanet.taekwondo.community.CommunityCommentsActivity;
import com.skplanet.taekwondo.community.CommunityPostActivity;
import com.skplanet.taekwondo.util.CommonConstants;
import com.skplanet.taekwondo.util.FacebookLoginActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class CommunityTest extends AppTestBase {

	/**
	 * A non-null adapter is the test's sign that the first page has arrived.
	 */
	private ListView board() {
		ListView list = launch(CommunityActivity.class, null).findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/**
	 * getView with no recycled view builds a fresh row from the adapter's current data; building
	 * the last row is also what makes the list ask for the next page.
	 */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Asks the backend itself what it now holds. */
	private JSONObject ask(String name, String form) throws Exception {
		// Bypasses the app: the form goes as a POST body and the JSON reply is parsed as it comes.
		HttpURLConnection c = (HttpURLConnection) new URL(CommonConstants.DefaultUrl + name).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	@Test
	public void boardPagesPostsAndLikeTogglesTheCount() {
		login();
		ListView list = board();
		// Ten rows on the first page; selecting row 9, the last, fetches page two and brings the
		// count to 12.
		assertEquals(10, list.getCount());
		assertEquals("Finally landed a spinning hook kick in sparring!", text(row(list, 0), R.id.textview_context));
		list.setSelection(9);
		waitFor(() -> list.getCount() == 12);
		assertEquals("First class today. My legs are shaking but I loved it!", text(row(list, 11), R.id.textview_context));

		// The heart image and the count text both toggle the like: the first click raises it from
		// 0 to 1, the second takes it back to 0.
		row(list, 0).findViewById(R.id.img_hart).performClick();
		waitFor(() -> text(row(list, 0), R.id.textview_hart).equals("1"));
		row(list, 0).findViewById(R.id.textview_hart).performClick();
		waitFor(() -> text(row(list, 0), R.id.textview_hart).equals("0"));
	}

	@Test
	public void onlyTheAuthorSeesDeleteAndDeletesHisPost() throws Exception {
		login();
		ListView list = board();
		list.setSelection(9);
		waitFor(() -> list.getCount() == 12);
		for (int i = 0; i < 12; i++)
			assertEquals(i == 5 ? View.VISIBLE : View.INVISIBLE, row(list, i).findViewById(R.id.imageview_delete).getVisibility());
		shadowOf(list).performItemClick(11); // a post of page 2 opened before the delete
		ListAdapter before = list.getAdapter();
		row(list, 5).findViewById(R.id.imageview_delete).performClick();
		// Confirming the dialog sends the delete; the board then reloads with a new adapter, which
		// is what the wait checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter() != before);
		// The server holds 11 after one of 12 is deleted, while the board shows its first page of
		// 10 again without the deleted post.
		assertEquals(11, ask("BoardList.do", "offset=0&count=20").getInt("count"));
		assertEquals(10, list.getCount());
		for (int i = 0; i < 10; i++)
			assertFalse(text(row(list, i), R.id.textview_context).startsWith("Morning training"));
		List<Throwable> crashes = new CopyOnWriteArrayList<>(); // back on the board: its reloaded first page has no row 11
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		// onResume is called directly to reload the board; crashes on its worker threads go to the
		// temporary handler, and the 500 ms sleep gives them time before the old handler returns.
		ReflectionHelpers.callInstanceMethod(list.getContext(), "onResume");
		Thread.sleep(500);
		Thread.setDefaultUncaughtExceptionHandler(old);
		assertEquals(List.of(), crashes);
	}

	@Test
	public void postShowsItsPagedCommentsLikeAndANewComment() throws Exception {
		login();
		// Row 2 is the post with idx 10, passed to the comments screen as the index extra.
		shadowOf(board()).performItemClick(2);
		Intent open = nextStarted();
		assertEquals(10, open.getIntExtra("index", -1));
		CommunityCommentsActivity post = launch(CommunityCommentsActivity.class, open);
		ListView list = post.findViewById(R.id.listview);
		// The wait also needs the header's like count at 2, so the post is fully loaded before the
		// clicks.
		waitFor(() -> list.getCount() == 11 && text(row(list, 0), R.id.textview_hart1).equals("2"));
		assertEquals("Black belt test next month. What should I focus on?", text(row(list, 0), R.id.textview_context));
		for (String likes : new String[] { "1", "2" }) { // each reload of the header and first page keeps the list whole
			// Each click toggles the user's like, 2 to 1 and then back to 2, and the wait also
			// checks that the reload still leaves 11 rows.
			row(list, 0).findViewById(R.id.imageview_like).performClick();
			waitFor(() -> text(row(list, 0), R.id.textview_hart1).equals(likes) && list.getCount() == 11);
		}
		// Selecting the last row fetches the second page: 12 comments plus the header make 13
		// rows.
		list.setSelection(10);
		waitFor(() -> list.getCount() == 13);
		assertEquals("Thank you all, this helps a lot.", text(row(list, 12), R.id.textview_comments));

		((EditText) post.findViewById(R.id.editText1)).setText("Thanks, see you at the test");
		// Sending finishes the screen and starts it again; the server then counts 13 comments, and
		// the restarted screen shows the new one last, at row 13 after paging.
		post.findViewById(R.id.btn_send).performClick();
		waitFor(post::isFinishing);
		assertEquals(13, ask("CommList.do", "idx=10&offset=0&count=20").getInt("count"));
		Intent again = nextStarted();
		ListView reloaded = launch(CommunityCommentsActivity.class, again).findViewById(R.id.listview);
		waitFor(() -> reloaded.getCount() == 11);
		reloaded.setSelection(10);
		waitFor(() -> reloaded.getCount() == 14);
		assertEquals("Thanks, see you at the test", text(row(reloaded, 13), R.id.textview_comments));
	}

	@Test
	public void writtenPostComesFirstWithItsDeleteButton() {
		login();
		((CommunityActivity) board().getContext()).findViewById(R.id.btn_post).performClick();
		CommunityPostActivity write = launch(CommunityPostActivity.class, nextStarted());
		((EditText) write.findViewById(R.id.editText1)).setText("Sparring class moved to Friday");
		write.findViewById(R.id.btn_ok).performClick();
		waitFor(write::isFinishing);
		// The post screen returns to the board through a new intent, which is launched to check
		// that the new post comes first and carries the delete button of its author.
		Intent back = nextStarted();
		assertEquals(CommunityActivity.class.getName(), back.getComponent().getClassName());
		ListView list = launch(CommunityActivity.class, back).findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		View first = row(list, 0);
		assertEquals("Sparring class moved to Friday", text(first, R.id.textview_context));
		assertEquals(View.VISIBLE, first.findViewById(R.id.imageview_delete).getVisibility());
	}

	@Test
	public void withoutSessionOrTextNothingIsSent() throws Exception {
		// Without a login, both the like and the write button open the login screen instead, and
		// the backend's first post keeps 0 likes.
		ListView list = board();
		row(list, 0).findViewById(R.id.img_hart).performClick();
		assertEquals(FacebookLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		((CommunityActivity) list.getContext()).findViewById(R.id.btn_post).performClick();
		assertEquals(FacebookLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("0", ask("BoardList.do", "offset=0&count=1").getJSONArray("list").getJSONObject(0).getString("likeCount"));

		login();
		CommunityCommentsActivity post = launch(CommunityCommentsActivity.class,
				new Intent(context, CommunityCommentsActivity.class).putExtra("index", 12));
		((EditText) post.findViewById(R.id.editText1)).setText("  ");
		// Text of only spaces counts as empty: a toast shows, no screen is started and this one
		// stays open.
		post.findViewById(R.id.btn_send).performClick();
		assertEquals("No Message", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		assertFalse(post.isFinishing());

		CommunityPostActivity write = launch(CommunityPostActivity.class, null);
		((EditText) write.findViewById(R.id.editText1)).setText(" \n ");
		// Reset so that the second toast check cannot pass on the first one's text.
		ShadowToast.reset();
		write.findViewById(R.id.btn_ok).performClick();
		assertEquals("No Message", ShadowToast.getTextOfLatestToast());
		// The OK button stays enabled after the refused send, so the user can try again.
		assertTrue(write.findViewById(R.id.btn_ok).isEnabled());
		assertFalse(write.isFinishing());
	}

	@Test
	public void pagesJoinTheListsOnlyOnTheUiThread() throws Exception {
		login();
		ListView board = board();
		ListAdapter posts = board.getAdapter();
		row(board, 9); // the last row is drawn (twice): the next page is fetched once
		row(board, 9);
		for (int i = 0; i < 50 && posts.getCount() == 10; i++) Thread.sleep(20); // worker done, UI not idled
		// Until the main looper is idled, the adapter still counts 10 even if the worker has
		// finished, because a page is joined only on the UI thread.
		assertEquals(10, posts.getCount());
		waitFor(() -> board.getCount() == 12);

		ListView list = launch(CommunityCommentsActivity.class,
				new Intent(context, CommunityCommentsActivity.class).putExtra("index", 10)).findViewById(R.id.listview);
		waitFor(() -> list.getCount() == 11);
		ListAdapter comments = list.getAdapter();
		row(list, 10);
		row(list, 10);
		for (int i = 0; i < 50 && comments.getCount() == 11; i++) Thread.sleep(20);
		assertEquals(11, comments.getCount());
		waitFor(() -> list.getCount() == 13);
		assertEquals(12, board.getCount());
	}

	@Test
	public void aFailedRefreshOnReturnKeepsTheOpenedPost() {
		login();
		ListView list = board();
		shadowOf(list).performItemClick(2);
		// Port 1 refuses the connection, so the reload on return fails; AppTestBase restores the
		// URL before the next test.
		CommonConstants.DefaultUrl = "http://127.0.0.1:1/"; // the network fails on the way back
		ReflectionHelpers.callInstanceMethod(list.getContext(), "onResume");
		waitFor(() -> context.getString(R.string.intro_check_networkless).equals(ShadowToast.getTextOfLatestToast()));
		// After the error toast, row 2 still holds the post that was opened before.
		assertEquals("Black belt test next month. What should I focus on?", text(row(list, 2), R.id.textview_context));
	}

	@Test
	public void aPostDeletedMeanwhileShowsAnErrorAndKeepsTheComment() throws Exception {
		login();
		Intent open = new Intent(context, CommunityCommentsActivity.class).putExtra("index", 9);
		CommunityCommentsActivity post = launch(CommunityCommentsActivity.class, open);
		ListView list = post.findViewById(R.id.listview);
		// Post 9 has one comment, so the list shows the header plus that comment as 2 rows.
		waitFor(() -> list.getCount() == 2);
		// The post's author deletes it directly on the backend, and the test expects result 0.
		assertEquals("0", ask("BoardDelete.do", "idx=9&id=100004").getString("result")); // its author deletes it
		((EditText) post.findViewById(R.id.editText1)).setText("Keep your hips turned");
		post.findViewById(R.id.btn_send).performClick();
		String error = context.getString(R.string.intro_check_networkless);
		// The send fails because the post is gone: the error toast shows, no screen starts, this
		// one stays open and the typed text is kept for another try.
		waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(nextStarted());
		assertFalse(post.isFinishing());
		assertEquals("Keep your hips turned", ((EditText) post.findViewById(R.id.editText1)).getText().toString());
		ShadowToast.reset();
		// Opening the same intent again loads a post that no longer exists, which shows the same
		// error toast.
		launch(CommunityCommentsActivity.class, open); // opened again: the post is gone
		waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
	}
}
