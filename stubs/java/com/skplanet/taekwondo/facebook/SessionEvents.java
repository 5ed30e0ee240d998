/*
 * Stand-in for the Facebook Android SDK sample SessionEvents: tells the listeners added here
 * about sign-in and sign-out of the local session.
 */
package com.skplanet.taekwondo.facebook;

import java.util.ArrayList;
import java.util.LinkedList;

public class SessionEvents {

	private static LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();
	private static LinkedList<LogoutListener> mLogoutListeners = new LinkedList<LogoutListener>();

	/**
	 * Unlike the SDK sample, there is no removeAuthListener or removeLogoutListener, so an added
	 * listener stays in these static lists.
	 */
	public static void addAuthListener(AuthListener listener) {
		mAuthListeners.add(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		mLogoutListeners.add(listener);
	}

	// Each loop runs over a copy, so a listener may add listeners while it is told.
	public static void onLoginSuccess() {
		for (AuthListener listener : new ArrayList<AuthListener>(mAuthListeners)) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : new ArrayList<AuthListener>(mAuthListeners)) {
			listener.onAuthFail(error);
		}
	}

	public static void onLogoutBegin() {
		for (LogoutListener l : new ArrayList<LogoutListener>(mLogoutListeners)) {
			l.onLogoutBegin();
		}
	}

	public static void onLogoutFinish() {
		for (LogoutListener l : new ArrayList<LogoutListener>(mLogoutListeners)) {
			l.onLogoutFinish();
		}
	}

	public static interface AuthListener {
		public void onAuthSucceed();

		public void onAuthFail(String error);
	}

	public static interface LogoutListener {
		public void onLogoutBegin();

		public void onLogoutFinish();
	}
}
