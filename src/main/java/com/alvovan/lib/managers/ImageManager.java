/*
 * Wraps Universal Image Loader behind a process-wide instance. init creates that instance and
 * configures the shared ImageLoader with default settings the first time only, and each load
 * method hands a URL and a target view to displayImage. init must run before any load call because
 * the loader is configured only there. The variants differ only in their options: disk-only
 * caching, disk plus memory caching, or options supplied by the caller.
 */
package com.alvovan.lib.managers;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageManager {
    private Context mContext;
    private static ImageManager msInstance;

    private ImageManager(final Context context) {
        mContext = context;
    }

    public static ImageManager init(final Context context) {
        if (msInstance == null) {
            msInstance = new ImageManager(context);
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
        return msInstance;
    }

    public static ImageManager getInstance() {
        return msInstance;
    }

    public void loadImage(String imageUrl, ImageView targetImageView) {
        // Disk cache only, so each display reads again from disk. The view is cleared first so
        // that a reused view does not show its previous image while the new one loads.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .build();
        ImageLoader.getInstance().displayImage(imageUrl, targetImageView, options);

    }

    public void loadImageWithMemoryCache(String imageUrl, ImageView targetImageView) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .build();
        ImageLoader.getInstance().displayImage(imageUrl, targetImageView, options);
    }


    public void loadImage(String imageUrl, ImageView targetImageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(imageUrl, targetImageView, options);

    }

}
