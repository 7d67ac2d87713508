package com.alvovan.lib.common;

import android.content.Context;
import android.os.Build;

import com.alvovan.lib.server.ConnectionManager;

public class DeviceDataUtils {

    /**
     * The app's name and version (as the application read it at start), then the device's maker,
     * model and Android version.
     */
    public static String getUserAgent(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()) + "/" + ConnectionManager.VERSION + " ("
                + Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE + ")";
    }
}
