/*
 * Builds the two cache kinds: a PageBasedCache whose per-value cleanup does nothing, and a plain
 * DrawableCache.
 */
package com.welmerex.gaea.client.base.engine.cache;

public class CacheFactory {

	public static PageBasedCache getBitmapCache(int size) {
		return new PageBasedCache(size) {
			@Override
			void singleClean(Object value) {
			}
		};
	}

	public static DrawableCache getDrawableCache(int size) {
		return new DrawableCache(size);
	}
}
