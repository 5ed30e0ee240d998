package com.skplanet.taekwondo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class IntroTest extends AppTestBase {

	/** Opens the launcher activity by the manifest's launcher intent, as the device does. */
	private Activity launchFromLauncher() throws Exception {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		return Robolectric.buildActivity(cls, launch).setup().get();
	}

	@Test
	public void launcherShowsTheBackendNotice() throws Exception {
		launchFromLauncher();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New kicks in the dictionary", shadowOf(dialog).getTitle().toString());
		assertEquals("Thirty kicks with sounds are now in the dictionary. Tap the star to keep your favourites on top.",
				((TextView) dialog.findViewById(R.id.updatetext)).getText().toString());
	}
}
