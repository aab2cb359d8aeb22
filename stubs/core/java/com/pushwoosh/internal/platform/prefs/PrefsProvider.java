// Stand-in for the maker's core library: preferences provider.
package com.pushwoosh.internal.platform.prefs;

import android.content.SharedPreferences;

public interface PrefsProvider {
    SharedPreferences providePrefs(String name);
}
