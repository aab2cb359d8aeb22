// Stand-in for the maker's core library: holds the app context.
package com.pushwoosh.internal.platform;

import android.content.Context;

import androidx.annotation.Nullable;

import com.pushwoosh.internal.platform.prefs.PrefsProvider;

public final class AndroidPlatformModule {
    private static Context context;

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        AndroidPlatformModule.context = app != null ? app : context;
    }

    @Nullable
    public static Context getApplicationContext() {
        return context;
    }

    // Opens the file when asked, with the context current at that time.
    public static PrefsProvider getPrefsProvider() {
        return name -> getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
