/*
 * Subclass that only passes the context up; it shares ImageLoader's static pool and view map.
 */
package com.skplanet.taekwondo.util;

import android.content.Context;

/**
 * Loader used for lesson and video covers; it works exactly like ImageLoader.
 */
public class ImageLoader2 extends ImageLoader {

	public ImageLoader2(Context context) {
		super(context);
	}
}
