/*
 * Central constants of the module: every delay and interval is in milliseconds, converted from
 * minutes or seconds with TimeUnit. It also offers two runtime switches. isEnabled reads the
 * persisted tracking flag, and isResolutionRequestEnabled reads the host manifest's meta-data.
 */
package com.pushwoosh.location.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pushwoosh.internal.platform.AndroidPlatformModule;
import com.pushwoosh.location.manager.LocationComponents;

import java.util.concurrent.TimeUnit;

/**
 * Delays and intervals of the location module, in milliseconds, and its switches.
 */
public class LocationConfig {
    /**
     * 1 minute is 60000 ms.
     */
    public static final long FIRST_NEAREST_GEO_ZONES_DELAY = TimeUnit.MINUTES.toMillis(1);
    public static final long NEAREST_GEO_ZONES_DELAY = TimeUnit.MINUTES.toMillis(15);
    /**
     * 10 minutes is 600000 ms.
     */
    public static final long GEO_ZONES_CACHE_LIFETIME = TimeUnit.MINUTES.toMillis(10);
    /**
     * 10 seconds is 10000 ms.
     */
    public static final long HIGH_ACCURACY_UPDATE_INTERVAL = TimeUnit.SECONDS.toMillis(10);
    public static final long BALANCED_UPDATE_INTERVAL = TimeUnit.SECONDS.toMillis(60);

    /**
     * Meta-data flag of the app's manifest; set it to false to never show the location-settings
     * resolution screen.
     */
    public static final String META_RESOLUTION_REQUEST = "location.RESOLUTION_REQUEST_ENABLED";

    /**
     * The persisted zone tracking setting.
     */
    public static boolean isEnabled() {
        // Goes through LocationComponents, so its settings manager must exist before this is
        // called.
        return LocationComponents.getSettingsManager().getTrackingEnabled().get();
    }

    /**
     * Any case that cannot be read counts as enabled: no context, no meta-data bundle, a missing
     * key, or an unknown package. Only an explicit false in the meta-data turns it off.
     */
    public static boolean isResolutionRequestEnabled() {
        Context context = AndroidPlatformModule.getApplicationContext();
        if (context == null) {
            return true;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null || info.metaData.getBoolean(META_RESOLUTION_REQUEST, true);
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
