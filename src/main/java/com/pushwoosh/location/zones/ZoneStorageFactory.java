/*
 * Builds a ZoneStorage by passing the geofence manager, zone state provider, geo-zone storage and
 * location tracking straight to its constructor; only the manager and the tracking are marked
 * nullable.
 */
package com.pushwoosh.location.zones;

import androidx.annotation.Nullable;

import com.pushwoosh.location.geofencer.GeofenceManager;
import com.pushwoosh.location.storage.GeoZoneStorage;
import com.pushwoosh.location.tracker.LocationTracking;

public abstract class ZoneStorageFactory {
    public static ZoneStorage create(@Nullable GeofenceManager geofenceManager, ZoneStateProvider stateProvider, GeoZoneStorage geoZoneStorage, @Nullable LocationTracking locationTracking) {
        return new ZoneStorage(geofenceManager, stateProvider, geoZoneStorage, locationTracking);
    }
}
