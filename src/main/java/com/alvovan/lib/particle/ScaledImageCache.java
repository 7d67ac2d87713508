package com.alvovan.lib.particle;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the most recently used scaled and rotated copies of particle bitmaps, so a particle that
 * is drawn at the same scale and angle again does not build a new bitmap.
 */
public class ScaledImageCache {
	private static final int MAX_ENTRIES = 64;

	private static final Map<String, Bitmap> CACHE = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			return size() > MAX_ENTRIES;
		}
	};

	public static synchronized Bitmap scaledBitmapFrom(Bitmap bitmap, float scale, float angle) {
		// Rounded to two decimals of scale and whole degrees, so near frames share one copy.
		int scaleKey = Math.round(scale * 100);
		int angleKey = Math.round(angle) % 360;
		String key = System.identityHashCode(bitmap) + ":" + scaleKey + ":" + angleKey;
		Bitmap result = CACHE.get(key);
		if (result == null || result.isRecycled()) {
			Matrix matrix = new Matrix();
			matrix.postScale(scaleKey / 100f, scaleKey / 100f);
			matrix.postRotate(angleKey);
			result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			CACHE.put(key, result);
		}
		return result;
	}
}
