package com.alvovan.lib.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class DeviceDataUtils {

    /**
     * The app's name and version, then the device's maker, model and Android version.
     */
    public static String getUserAgent(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String version = "";
        try {
            version = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return context.getApplicationInfo().loadLabel(packageManager) + "/" + version + " ("
                + Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE + ")";
    }
}
