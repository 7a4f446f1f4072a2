/*
 * Wraps the app's default shared preferences file, named after the package plus "_preferences".
 * Reads go straight to that file. putBoolean stages changes in one shared editor that apply()
 * commits and then drops, while save() writes one value through its own editor and does not touch
 * staged changes.
 */
package com.qualetro.lib.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's default shared preferences. put* calls gather into one editor that apply() writes;
 * save() writes a single value at once.
 */
public class Preferences {
    private SharedPreferences prefs;
    /**
     * Null until the first putBoolean call; apply() sets it back to null so the next batch starts
     * with a fresh editor.
     */
    private SharedPreferences.Editor editor = null;

    /**
     * @param multiProcess open the file in multi-process mode
     */
    public Preferences(Context context, boolean multiProcess) {
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences",
                multiProcess ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public long getLong(String key) {
        // A missing key reads as 0.
        return prefs.getLong(key, 0);
    }

    public Preferences putBoolean(String key, boolean value) {
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putBoolean(key, value);
        return this;
    }

    public void apply() {
        if (editor != null) {
            editor.apply();
            editor = null;
        }
    }

    public void save(String key, boolean value) {
        // Uses a new editor each time, so changes staged by putBoolean are neither written nor
        // discarded by this call.
        prefs.edit().putBoolean(key, value).apply();
    }

    public void save(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
