/*
 * Persists the nearest geo zones as a list of GeoZone objects under one key in their own
 * preferences file. Each save replaces the whole stored list.
 */
package com.pushwoosh.location.storage;

import android.content.SharedPreferences;

import com.pushwoosh.internal.platform.prefs.PrefsProvider;
import com.pushwoosh.internal.preference.PreferenceArrayListValue;
import com.pushwoosh.location.data.GeoZone;

import java.util.Collection;

public class GeoZoneStorage {
    private static final String PREF_NAME = "GeoZoneStorage";
    /**
     * The key carries the file name as a prefix, which sets it apart from any other key in these
     * preferences.
     */
    private static final String KEY_NEAREST_GEO_ZONES = PREF_NAME + "KEY_NEAREST_GEO_ZONES";

    private final PreferenceArrayListValue preferenceValue;

    public GeoZoneStorage(PrefsProvider prefsProvider) {
        SharedPreferences prefs = prefsProvider.providePrefs(PREF_NAME);
        preferenceValue = new PreferenceArrayListValue(
                prefs,
                KEY_NEAREST_GEO_ZONES,
                10,
                GeoZone.class
        );
    }

    public void saveGeoZones(Collection geoZones) {
        // Replaces everything stored before with the given collection instead of appending to it.
        preferenceValue.replaceAll(geoZones);
    }

    public Collection getGeoZones() {
        return preferenceValue.get();
    }
}
