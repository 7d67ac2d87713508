/*
 * A singleton over one private preferences file. init opens the file and also initialises
 * ComplexPreferences, and getInstance returns null until init has run. Values are written with
 * commit, so putBoolean waits until the value is stored.
 */
package com.alvovan.lib.managers;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.kots.mob.complex.preferences.ComplexPreferences;

public class SharedPrefManager {
    private static SharedPrefManager msInstance;
    private final SharedPreferences mSharedPreferences;

    private SharedPrefManager(final Context context) {
        mSharedPreferences = context.getSharedPreferences("AlvoVanPlayer", Context.MODE_PRIVATE);
        ComplexPreferences.init(context);
    }

    public static SharedPrefManager init(final Context context) {
        if (msInstance == null) {
            msInstance = new SharedPrefManager(context);
        }
        return msInstance;
    }

    public static SharedPrefManager getInstance() {
        return msInstance;
    }

    public void putBoolean(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key) {
        // A key that was never written reads as false.
        return mSharedPreferences.getBoolean(key, false);
    }

    /**
     * Each property holds the key string its value is stored under, given by getValue.
     */
    public enum sharedPrefProperty {
        CLOSE_FACEBOOK_SESSION("close_facebook_session");

        private final String mValue;

        sharedPrefProperty(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }
}
