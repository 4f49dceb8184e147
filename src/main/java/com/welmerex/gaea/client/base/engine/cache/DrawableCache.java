/*
 * Caches Drawables in a HashMapCache, admitting only non-null ones whose intrinsic height times
 * width is at most 10000.
 */
package com.welmerex.gaea.client.base.engine.cache;

import android.graphics.drawable.Drawable;

public class DrawableCache extends HashMapCache {

	public DrawableCache(int size) {
		super(size);
	}

	@Override
	public void put(Object key, Object value) {
		if (value != null) {
			int imageHeight = ((Drawable) value).getIntrinsicHeight();
			int imageWidth = ((Drawable) value).getIntrinsicWidth();
			// For example, 100x100 gives 10000 and is stored, while 101x100 gives 10100 and is
			// silently dropped; the key must be a String.
			if (imageHeight * imageWidth <= 10000) {
				putBG((String) key, (Drawable) value);
			}
		}
	}

	public void putBG(String key, Drawable value) {
		super.put(key, value);
	}
}
