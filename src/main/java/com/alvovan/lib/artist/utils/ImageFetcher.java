package com.alvovan.lib.artist.utils;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.alvovan.lib.artist.StickerImage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * Loads images by URL into stickers off the main thread, through an ImageCache.
 */
public class ImageFetcher {
	private int mImageWidth;
	private int mImageHeight;
	private ImageCache mImageCache;
	private volatile boolean mExitTasksEarly;
	private boolean mPauseWork;
	private final Object mPauseWorkLock = new Object();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageFetcher(Context context, int imageSize) {
		setImageSize(imageSize, imageSize);
	}

	/** The size images are decoded at, at least, when they are bigger. */
	public void setImageSize(int width, int height) {
		mImageWidth = width;
		mImageHeight = height;
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		mImageCache = ImageCache.getInstance(fragmentManager, cacheParams);
	}

	/**
	 * Sets the image at the URL on the sticker: at once when it is in memory, otherwise once
	 * loaded, with the dialog shown meanwhile.
	 */
	public void loadImage(final String url, final StickerImage imageView, final ProgressDialog progress) {
		Bitmap cached = mImageCache.getBitmapFromMemCache(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		progress.show();
		final ImageSize size = new ImageSize(mImageWidth, mImageHeight);
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (mPauseWorkLock) {
					while (mPauseWork && !mExitTasksEarly) {
						try {
							mPauseWorkLock.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				Bitmap bitmap = mImageCache.getBitmapFromDiskCache(url);
				if (bitmap == null && !mExitTasksEarly) {
					bitmap = ImageLoader.getInstance().loadImageSync(url, size);
					if (bitmap != null) {
						mImageCache.addBitmapToCache(url, bitmap);
					}
				}
				final Bitmap result = bitmap;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						progress.dismiss();
						if (result != null && !mExitTasksEarly) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		}).start();
	}

	/** Holds loads that have not started yet, e.g. while the grid is flung. */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!pauseWork) {
				mPauseWorkLock.notifyAll();
			}
		}
	}

	/** Loads still running then set nothing. */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
		setPauseWork(false);
	}

	public void flushCache() {
		mImageCache.flush();
	}

	public void closeCache() {
		mImageCache.close();
	}
}
