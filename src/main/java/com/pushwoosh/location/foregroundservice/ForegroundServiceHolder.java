/*
 * Shares one ForegroundServiceManager between code that has no reference to it:
 * LocationForegroundService and NearestZonesManager.stopTracking. The field is volatile, so a
 * manager set on one thread is seen on another. It stays null until setInstance is called, and
 * every reader checks for that.
 */
package com.pushwoosh.location.foregroundservice;

import androidx.annotation.Nullable;

/**
 * The one ForegroundServiceManager of the process.
 */
public class ForegroundServiceHolder {
    @Nullable
    private static volatile ForegroundServiceManager instance;

    public static void setInstance(ForegroundServiceManager manager) {
        instance = manager;
    }

    @Nullable
    public static ForegroundServiceManager getInstance() {
        return instance;
    }
}
