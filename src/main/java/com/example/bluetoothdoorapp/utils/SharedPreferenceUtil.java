/*
 * Wraps one private preference file behind a lazily built singleton, so every caller shares the
 * same SharedPreferences and the same string keys.
 */
package com.example.bluetoothdoorapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preference file; a missing key reads as "".
 */
public class SharedPreferenceUtil {
    private static SharedPreferenceUtil instance;
    private final SharedPreferences preferences;

    private SharedPreferenceUtil(Context context) {
        // Uses the application context, so the singleton does not keep alive whichever activity
        // asked for it first.
        preferences = context.getApplicationContext().getSharedPreferences("bluetoothdoorapp", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferenceUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferenceUtil(context);
        }
        return instance;
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk later, so a read right
        // after this call already sees the new value.
        preferences.edit().putString(key, value).apply();
    }
}
