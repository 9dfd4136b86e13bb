/*
 * Keeps one static LruCache shared by all callers; with the default entry size of one, the 51st
 * distinct key evicts the least recently used image.
 */
package org.mellelia.iphoroid.widget.support;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Images downloaded by URL, kept in memory (the most recently used 50). Safe to call from a
 * background thread.
 */
public class ImageCache {
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(50);

	public static Bitmap getImage(String key) {
		return cache.get(key);
	}

	public static void setImage(String key, Bitmap image) {
		// LruCache rejects null values, so a null image is simply not stored.
		if (image != null) cache.put(key, image);
	}
}
