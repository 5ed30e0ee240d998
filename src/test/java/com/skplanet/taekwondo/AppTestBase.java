/*
 * Base for the app's Robolectric tests. Before each test it starts a backend on a port the system
 * picks, points every CommonConstants address at it and puts the device on Wi-Fi; after each test
 * it stops the server. Subclasses use launch to build screens through the full lifecycle, waitFor
 * to let background work post back, login to sign in through the real login screen and nextStarted
 * to read the screens started in between.
 */
package com.skplanet.taekwondo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.skplanet.taekwondo.backend.BackendServer;
import com.skplanet.taekwondo.util.CommonConstants;
import com.skplanet.taekwondo.util.FacebookLoginActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Starts the backend replacement on a free port for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected BackendServer server;
	protected Context context;

	@Before
	public void startBackend() {
		// Port 0 lets the system choose a free port, so tests never clash on a fixed one; getPort
		// gives the port chosen.
		server = BackendServer.start(0);
		String url = "http://127.0.0.1:" + server.getPort() + "/";
		// These CommonConstants fields are static and outlive a test, so they are set again before
		// every test, undoing changes such as CommunityTest's unreachable DefaultUrl.
		CommonConstants.DefaultRightUrl = CommonConstants.DefaultUrl = url;
		CommonConstants.DefaultDataURL = CommonConstants.DefaultDataGlobalURL = url;
		CommonConstants.FacebookActivityName = "";
		CommonConstants.isScrap = false;
		context = RuntimeEnvironment.getApplication();
		// Downloads go to the emulated device's external files folder for the app.
		CommonConstants.DefaultPath = context.getExternalFilesDir(null).getAbsolutePath();
		setNetwork(ConnectivityManager.TYPE_WIFI, null);
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	/** Connects the emulated device to one network (type, subtype name; -1 for none) and disconnects the other. */
	protected void setNetwork(int type, String subtype) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both types get a fresh NetworkInfo on each call, so no earlier setting survives:
		// setNetwork(TYPE_MOBILE, "LTE") marks mobile connected with subtype LTE and Wi-Fi
		// disconnected, and -1 matches neither type, so both end disconnected.
		for (int t : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			NetworkInfo info = ShadowNetworkInfo.newInstance(t == type ? NetworkInfo.DetailedState.CONNECTED
					: NetworkInfo.DetailedState.DISCONNECTED, t, 0, true, t == type);
			// setSubtype is called by reflection; the subtype number stays 0 and only its name is
			// set.
			if (t == type && subtype != null) ReflectionHelpers.callInstanceMethod(info, "setSubtype",
					ClassParameter.from(int.class, 0), ClassParameter.from(String.class, subtype));
			shadowOf(cm).setNetworkInfo(t, info);
		}
	}

	/** Runs the main looper until the condition holds (worker threads post back to it). */
	protected void waitFor(Callable<Boolean> condition) {
		// Ten seconds in all. The condition is checked before each idle, and the looper is idled
		// once more after it holds, so callbacks queued alongside also run.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup drives the activity through create, start and resume until it is visible, so its
		// onResume work has started when this returns.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent == null ? new Intent(context, cls) : intent);
		return c.setup().get();
	}

	/** Logs the local user in as a user does: the login screen's Facebook button. */
	protected void login() {
		// Signing in through the real screen means the session entries the app checks are written
		// by the app itself; idling lets the click's posted work end before the test goes on.
		launch(FacebookLoginActivity.class, null).findViewById(R.id.check_facebook).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next screen the activity started, or null. */
	protected Intent nextStarted() {
		return shadowOf((Application) context).getNextStartedActivity();
	}
}
