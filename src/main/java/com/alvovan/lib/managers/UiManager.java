/*
 * Keeps one process-wide instance, made by the first init call; later init calls return that same
 * instance and ignore their context, and getInstance returns null until init has run. showGuide
 * keeps a shared-preference flag per guide type and opens the guide screen, passing the type as an
 * extra.
 */
package com.alvovan.lib.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.viewpagerindicator.GuideActivity;

public class UiManager {
    private static UiManager msInstance;
    private Context mContext;

    private UiManager(final Context context) {
        mContext = context;
    }

    public static UiManager init(final Context context) {
        if (msInstance == null) {
            msInstance = new UiManager(context);
        }
        return msInstance;
    }

    public static UiManager getInstance() {
        return msInstance;
    }

    /**
     * Shows the guide of the type the first time it is asked for, and again whenever forced.
     */
    public void showGuide(Activity activity, GuideActivity.GuideType type, boolean force) {
        String key = "guide_shown_" + type.name();
        SharedPrefManager preferences = SharedPrefManager.getInstance();
        // Force skips the check but the flag is still set, and it is written before the guide
        // screen is started.
        if (force || !preferences.getBoolean(key)) {
            preferences.putBoolean(key, true);
            Intent intent = new Intent(activity, GuideActivity.class);
            intent.putExtra(GuideActivity.EXTRA_GUIDE_TYPE, type);
            activity.startActivity(intent);
        }
    }
}
