/*
 * Holds the module's persisted switches in a preference file of their own; NearestZonesManager
 * writes the tracking flag and LocationConfig reads it.
 */
package com.pushwoosh.location.settings;

import com.pushwoosh.internal.platform.prefs.PrefsProvider;
import com.pushwoosh.internal.preference.PreferenceBooleanValue;

/**
 * Persisted settings of the location module.
 */
public class SettingsManager {
    private static final String PREF_NAME = "LocationSettings";

    private final PreferenceBooleanValue trackingEnabled;

    public SettingsManager(PrefsProvider prefsProvider) {
        // Defaults to false, so tracking stays off until startTracking sets it.
        trackingEnabled = new PreferenceBooleanValue(prefsProvider.providePrefs(PREF_NAME), "KEY_TRACKING_ENABLED", false);
    }

    public PreferenceBooleanValue getTrackingEnabled() {
        return trackingEnabled;
    }
}
