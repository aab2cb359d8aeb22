// Stand-in for the maker's core library: pending intent flags.
package com.pushwoosh.internal.utils;

import android.app.PendingIntent;
import android.os.Build;

public final class PendingIntentUtils {
    public static int addImmutableFlag(int flags) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }
}
