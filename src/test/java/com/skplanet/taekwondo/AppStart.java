/*
 * Single test used as the app's start rather than as a check: it boots the launcher activity under
 * Robolectric with native graphics and reports what a user would see. The main looper is idled in
 * 50 ms steps until a dialog appears or eight seconds pass, so the intro's requests can answer.
 * Then the next started screen, the shown texts and any dialog are printed, and the window is
 * drawn into a PNG. The backend is stopped in finally, so a failure midway still frees its port.
 */
package com.skplanet.taekwondo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skplanet.taekwondo.backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The start (README): starts the backend replacement on backend.port, launches the app through the
 * manifest's launcher intent on Wi-Fi, lets the intro's requests finish, prints the screen in front
 * with its texts and any dialog, writes target/start-screen.png and stops the backend.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		// Unlike AppTestBase, this uses a fixed port: 8090 unless the backend.port system property
		// gives another.
		BackendServer server = BackendServer.start(Integer.parseInt(System.getProperty("backend.port", "8090")));
		try {
			Application app = RuntimeEnvironment.getApplication();
			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
			// Wi-Fi is marked connected before launch, so the network state the app reads at start
			// is already in place.
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
			// The activity class comes from the manifest's launcher entry, so a new start screen
			// needs no change here.
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
			AlertDialog dialog = null;
			// Each pass runs what was posted to the main looper, looks for a dialog, then sleeps
			// 50 ms so worker threads can answer; the loop ends at the first dialog or after 8000
			// ms.
			for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end && dialog == null; Thread.sleep(50)) {
				shadowOf(Looper.getMainLooper()).idle();
				dialog = ShadowAlertDialog.getLatestAlertDialog();
			}
			// Only the first started intent is read; that screen is named but not built, so the
			// texts and screenshot come from the launcher activity.
			Intent next = shadowOf(app).getNextStartedActivity();
			System.out.println("Screen in front: " + (next != null ? next.getComponent().getShortClassName()
					+ " (started by " + cls.getSimpleName() + ")" : cls.getSimpleName()));
			StringBuilder texts = new StringBuilder();
			collect(activity.getWindow().getDecorView(), texts);
			System.out.println("Visible texts:" + texts);
			View top = activity.getWindow().getDecorView();
			// Sized to the launcher's decor view; NATIVE graphics mode makes the drawing produce
			// real pixels.
			Bitmap bitmap = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			top.draw(canvas);
			if (dialog != null && dialog.isShowing()) {
				StringBuilder d = new StringBuilder();
				collect(dialog.getWindow().getDecorView(), d);
				System.out.println("Dialog:" + d);
				View dv = dialog.getWindow().getDecorView();
				// A colour is painted over the whole screen first, then the canvas is shifted so
				// the dialog is drawn centred; e.g. a 1080x1920 window and a 900x600 dialog give
				// an offset of 90, 660.
				canvas.drawColor(0x99000000);
				canvas.translate((top.getWidth() - dv.getWidth()) / 2f, (top.getHeight() - dv.getHeight()) / 2f);
				dv.draw(canvas);
			} else {
				System.out.println("Dialog: none");
			}
			// mkdirs returns false when target already exists, which is not an error here.
			new File("target").mkdirs();
			try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: target/start-screen.png");
		} finally {
			server.stop();
		}
	}

	/**
	 * Walks the view tree depth first and records the non-empty texts of shown views only; a
	 * hidden group is skipped with all its children, whose isShown is false as well.
	 */
	private static void collect(View v, StringBuilder out) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append("\n  [").append(((TextView) v).getText()).append("]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
