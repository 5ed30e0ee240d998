/*
 * Stand-in for the Google Analytics SDK for Android (v1) tracker: queues the hits since the last
 * dispatch; dispatch() writes them to the log (tag "GoogleAnalyticsTracker", one line per hit)
 * and empties the queue. No network.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The SDK keeps queued hits in a database on the device and dispatch sends them over the network;
 * this stub keeps them only in memory, so startNewSession ignores its context.
 */
public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";
	private static GoogleAnalyticsTracker sInstance;

	private String mAccountId;
	private final List<String> mHits = new ArrayList<String>();
	/** Custom variables by slot; they go with every hit tracked after they are set. */
	private final Map<Integer, String> mCustomVars = new TreeMap<Integer, String>();

	private GoogleAnalyticsTracker() {
	}

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (sInstance == null) {
			sInstance = new GoogleAnalyticsTracker();
		}
		return sInstance;
	}

	public synchronized void startNewSession(String accountId, Context context) {
		mAccountId = accountId;
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		addHit("event " + category + "/" + action + "/" + label + "/" + value);
	}

	public synchronized void trackPageView(String pageUrl) {
		addHit("pageview " + pageUrl);
	}

	/** Returns true: the variable is set for the hits that follow. */
	public synchronized boolean setCustomVar(int index, String name, String value, int scope) {
		mCustomVars.put(index, name + "=" + value + " (scope " + scope + ")");
		return true;
	}

	/** Logs the queued hits, one line each, and empties the queue; true when there were any. */
	public synchronized boolean dispatch() {
		boolean any = !mHits.isEmpty();
		for (String hit : mHits) {
			Log.i(TAG, hit);
		}
		mHits.clear();
		return any;
	}

	public synchronized void stopSession() {
		mAccountId = null;
	}

	/** The hits queued since the last dispatch (a copy). */
	public synchronized List<String> getQueuedHits() {
		return new ArrayList<String>(mHits);
	}

	private void addHit(String hit) {
		StringBuilder sb = new StringBuilder(String.valueOf(mAccountId)).append(' ').append(hit);
		for (Map.Entry<Integer, String> var : mCustomVars.entrySet()) {
			sb.append(" cv").append(var.getKey()).append(": ").append(var.getValue());
		}
		mHits.add(sb.toString());
	}
}
