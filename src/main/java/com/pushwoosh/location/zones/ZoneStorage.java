/*
 * Owns the device's current zone list, persisted in GeoZoneStorage, and keeps the geofences in
 * step with it. Updates come from three places: location fixes, which trigger unforced updates;
 * reached-zone callbacks, which drop zones and force an update once none are watched; and the
 * geo-zone services, which call updateZones directly. NearestZoneSender and isReady gate every
 * refresh. Zones are written to storage first and then re-read to set the geofences, so the
 * geofences always follow storage.
 */
package com.pushwoosh.location.zones;

import android.location.Location;

import androidx.annotation.Nullable;

import com.pushwoosh.location.data.GeoZone;
import com.pushwoosh.location.geofencer.GeofenceListener;
import com.pushwoosh.location.geofencer.GeofenceManager;
import com.pushwoosh.location.manager.LocationComponents;
import com.pushwoosh.location.storage.GeoZoneStorage;
import com.pushwoosh.location.tracker.LocationListener;
import com.pushwoosh.location.tracker.LocationTracking;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Keeps the nearest zones: stores what the server sends, watches it as geofences, and updates it
 * on location fixes and when reached zones leave.
 */
public class ZoneStorage implements GeofenceListener, LocationListener {
    @Nullable
    private final GeofenceManager geofenceManager;
    private final ZoneStateProvider stateProvider;
    private final GeoZoneStorage geoZoneStorage;
    @Nullable
    private final LocationTracking locationTracking;

    ZoneStorage(@Nullable GeofenceManager geofenceManager, ZoneStateProvider stateProvider, GeoZoneStorage geoZoneStorage, @Nullable LocationTracking locationTracking) {
        this.geofenceManager = geofenceManager;
        this.stateProvider = stateProvider;
        this.geoZoneStorage = geoZoneStorage;
        this.locationTracking = locationTracking;
    }

    /**
     * Watches the stored zones and asks for balanced location updates.
     */
    public void start() {
        // Stored zones are watched again straight away, before any server answer arrives.
        setGeofences(geoZoneStorage.getGeoZones());
        if (locationTracking != null) {
            locationTracking.requestTracking(false);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null fixes and fixes that arrive while not ready are ignored. The update is unforced, so
        // a fresh cache means no request is sent.
        if (location != null && stateProvider.isReady()) {
            updateZones(false, null);
        }
    }

    @Override
    public void onZonesChanged(List<String> ids, int zonesRemaining) {
        // When not ready, the stored list stays as it is.
        if (!stateProvider.isReady()) {
            return;
        }
        List<GeoZone> zones = new ArrayList<>();
        // Elements come back untyped and are cast. For example, stored [office, station, airport]
        // with ids [office] saves [station, airport].
        for (Object zone : geoZoneStorage.getGeoZones()) {
            if (!ids.contains(((GeoZone) zone).getId())) {
                zones.add((GeoZone) zone);
            }
        }
        geoZoneStorage.saveGeoZones(zones);
        // With no watched zone left, nothing can fire again, so the update is forced even if the
        // cache is fresh.
        if (zonesRemaining == 0) {
            updateZones(true, null);
        }
    }

    /**
     * Asks the server for the nearest zones; zones that come back are stored and watched. Then
     * done runs, whether or not anything came back.
     */
    public void updateZones(boolean force, @Nullable Runnable done) {
        LocationComponents.getNearestZoneSender().send(force, zones -> {
            if (zones != null) {
                // Saved first and then re-read, so the geofences match exactly what storage holds.
                geoZoneStorage.saveGeoZones(zones);
                setGeofences(geoZoneStorage.getGeoZones());
            }
            // done runs after the result is stored, whether or not zones came back.
            if (done != null) {
                done.run();
            }
        });
    }

    private void setGeofences(Collection zones) {
        // With no GeofenceManager, zones are still stored but none are watched.
        if (geofenceManager != null) {
            geofenceManager.setZones(zones);
        }
    }
}
