package br.com.kots.mob.complex.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Stand-in for the ComplexPreferences library, which is not served here: objects are kept as JSON
 * (through Gson) in the app's SharedPreferences. init is called by SharedPrefManager.init at the
 * app's start.
 */
public class ComplexPreferences {
    private static ComplexPreferences sInstance;
    private final SharedPreferences mPreferences;
    private final SharedPreferences.Editor mEditor;
    private final Gson mGson = new Gson();

    private ComplexPreferences(Context context) {
        mPreferences = context.getSharedPreferences("complex_preferences", Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }

    public static ComplexPreferences init(Context context) {
        if (sInstance == null) {
            sInstance = new ComplexPreferences(context);
        }
        return sInstance;
    }

    public static ComplexPreferences getInstance() {
        return sInstance;
    }

    public void putJsonObject(String key, Object object, Class<?> type) {
        mEditor.putString(key, mGson.toJson(object, type));
    }

    public <T> T getJsonObject(String key, Class<T> type) {
        return mGson.fromJson(mPreferences.getString(key, null), type);
    }

    public void removeObject(String key) {
        mEditor.remove(key);
    }

    public void commit() {
        mEditor.commit();
    }
}
