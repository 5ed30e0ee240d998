/*
 * Fetches pictures by URL on a small thread pool shared by every instance and hands each decoded
 * bitmap to the UI thread for the ImageView that asked for it. DisplayImage first records the URL
 * as that view's latest request in the shared map, then queues loadBitmap. The UI-thread step
 * checks the map again before setting the bitmap, so only the newest request for a view is shown.
 * Nothing is cached: the same URL is downloaded again on every call.
 */
package com.skplanet.taekwondo.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads a picture from the server off the UI thread and puts it into an ImageView on the UI
 * thread. A failed load leaves the view as it was.
 */
public class ImageLoader {

	/**
	 * Used for both the connect and the read timeout, in milliseconds, so a stalled server holds a
	 * pool thread for at most 30 seconds per phase.
	 */
	static final int DEFAULT_TIMEOUT = 30000;

	/**
	 * A few loads at a time; the threads are daemons so they never keep the process alive.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "ImageLoader");
					t.setDaemon(true);
					return t;
				}
			});

	/**
	 * The URL each view asked for last. List rows are recycled, so a load that ends after the
	 * view was given another URL is dropped.
	 */
	private static final Map<ImageView, String> views = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	Context mContext;

	public ImageLoader(Context context) {
		mContext = context;
	}

	public void DisplayImage(final String url, final Activity activity, final ImageView view) {
		// Recorded before queuing: if a recycled row asks for a.jpg and then b.jpg, and a.jpg
		// finishes last, the map holds b.jpg and a.jpg is not set.
		views.put(view, url);
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = loadBitmap(url);
				// A failed load returns without touching the view, which keeps whatever image it
				// had.
				if (bitmap == null) {
					return;
				}
				// setImageBitmap must run on the UI thread, so the result is posted through the
				// activity.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (url.equals(views.get(view))) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Returns null when the picture cannot be fetched or decoded.
	 */
	private Bitmap loadBitmap(String url) {
		// decodeStream also yields null for data it cannot decode, which DisplayImage treats like
		// a failed fetch; the stream is closed in finally either way.
		InputStream is = null;
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(DEFAULT_TIMEOUT);
			conn.setReadTimeout(DEFAULT_TIMEOUT);
			is = conn.getInputStream();
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			Log.e("ImageLoader", "image load failed: " + url, e);
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
