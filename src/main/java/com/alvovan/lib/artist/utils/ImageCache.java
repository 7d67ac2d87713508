package com.alvovan.lib.artist.utils;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Bitmaps by URL: a memory cache, written out to a folder on flush and read back from it.
 */
public class ImageCache {
	private static final String TAG = "ImageCache";
	private final LruCache<String, Bitmap> mMemoryCache;
	private final File mDiskCacheDir;

	private ImageCache(ImageCacheParams params) {
		mDiskCacheDir = params.diskCacheDir;
		mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	/**
	 * The cache kept in a retained fragment of the manager, so every screen of the activity
	 * shares it.
	 */
	static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams params) {
		RetainFragment fragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
		if (fragment == null) {
			fragment = new RetainFragment();
			fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
			fragmentManager.executePendingTransactions();
		}
		if (fragment.mCache == null) {
			fragment.mCache = new ImageCache(params);
		}
		return fragment.mCache;
	}

	Bitmap getBitmapFromMemCache(String url) {
		return mMemoryCache.get(url);
	}

	/** Called off the main thread. */
	Bitmap getBitmapFromDiskCache(String url) {
		Bitmap bitmap = BitmapFactory.decodeFile(fileFor(url).getPath());
		if (bitmap != null) {
			mMemoryCache.put(url, bitmap);
		}
		return bitmap;
	}

	void addBitmapToCache(String url, Bitmap bitmap) {
		mMemoryCache.put(url, bitmap);
	}

	/** Writes the bitmaps not yet on disk to the folder. */
	void flush() {
		mDiskCacheDir.mkdirs();
		for (Map.Entry<String, Bitmap> entry : mMemoryCache.snapshot().entrySet()) {
			File file = fileFor(entry.getKey());
			if (!file.exists()) {
				try {
					FileOutputStream out = new FileOutputStream(file);
					entry.getValue().compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	void close() {
		flush();
		mMemoryCache.evictAll();
	}

	private File fileFor(String url) {
		return new File(mDiskCacheDir, Uri.encode(url));
	}

	public static class ImageCacheParams {
		File diskCacheDir;
		int memCacheSize = 4 * 1024;

		public ImageCacheParams(Context context, String diskCacheDirectoryName) {
			diskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
		}

		/** Sizes the memory cache as this share of the memory the app may use. */
		public void setMemCacheSizePercent(float percent) {
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	public static class RetainFragment extends Fragment {
		ImageCache mCache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}
	}
}
