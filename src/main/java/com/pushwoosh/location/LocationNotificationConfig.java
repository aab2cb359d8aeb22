/*
 * Supplies the foreground notification's channel id, title and icon from the host app's own
 * application info, so the module needs no resources of its own.
 */
package com.pushwoosh.location;

import android.content.Context;

/**
 * What the notification of the location foreground service shows: the app's label and icon.
 */
public class LocationNotificationConfig {
    public static final String CHANNEL_ID = "location";

    private final Context context;

    public LocationNotificationConfig(Context context) {
        this.context = context;
    }

    public CharSequence getTitle() {
        return context.getApplicationInfo().loadLabel(context.getPackageManager());
    }

    public int getIcon() {
        int icon = context.getApplicationInfo().icon;
        // An icon of 0 means the app declares none; a platform icon is used instead because a
        // notification needs a small icon.
        return icon != 0 ? icon : android.R.drawable.ic_menu_mylocation;
    }
}
