// Stand-in for the maker's core library: a boolean in preferences.
package com.pushwoosh.internal.preference;

import android.content.SharedPreferences;

public class PreferenceBooleanValue {
    private final SharedPreferences prefs;
    private final String key;
    private final boolean defaultValue;

    public PreferenceBooleanValue(SharedPreferences prefs, String key, boolean defaultValue) {
        this.prefs = prefs;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public boolean get() {
        return prefs.getBoolean(key, defaultValue);
    }

    public void set(boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }
}
