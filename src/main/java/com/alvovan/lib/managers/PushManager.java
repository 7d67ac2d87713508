package com.alvovan.lib.managers;

import android.content.Context;

/**
 * Push messages have no host here; the manager is only set up like the others.
 */
public class PushManager {
    private static PushManager msInstance;

    public static PushManager init(final Context context) {
        if (msInstance == null) {
            msInstance = new PushManager();
        }
        return msInstance;
    }
}
