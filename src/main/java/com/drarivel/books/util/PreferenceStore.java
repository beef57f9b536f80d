/*
 * Thin wrapper over a single private SharedPreferences file named xinhua, with typed setters and
 * with getters that take defaults.
 */
package com.drarivel.books.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    private SharedPreferences prefs = null;

    public PreferenceStore(Context context) {
        prefs = context.getSharedPreferences("xinhua",
                Context.MODE_PRIVATE);
    }

    /**
     * Each save opens its own editor and commits synchronously, returning whether the write
     * reached storage, so several saves in a row are separate disk writes.
     */
    public boolean saveBoolean(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    public boolean saveLong(String key, long value) {
        return prefs.edit().putLong(key, value).commit();
    }

    public boolean saveString(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    /**
     * Each getter returns defValue when the key is absent.
     */
    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }
}
