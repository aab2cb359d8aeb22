/*
 * Registers the zones as enter-only geofences on one GeofencingClient, all tied to a single
 * PendingIntent, and tracks their ids in watchedIds. setZones replaces the whole set. removeZones
 * drops the reached ids and reports how many stay, which ZoneStorage uses to decide whether a
 * forced refresh is needed. Both methods are synchronized, so watchedIds is never changed by two
 * calls at once.
 */
package com.pushwoosh.location.geofencer;

import android.annotation.SuppressLint;
import android.app.PendingIntent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.pushwoosh.location.checker.PermissionChecker;
import com.pushwoosh.location.data.GeoZone;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Watches zones as enter geofences that fire the module's pending intent.
 */
public class GeofenceManager {
    private final PermissionChecker permissionChecker;
    private final GeofencingClient geofencingClient;
    private final PendingIntent pendingIntent;
    /**
     * Mirrors the registered request ids, so removeZones can count what remains without querying
     * the client.
     */
    private final Set<String> watchedIds = new HashSet<>();

    GeofenceManager(PermissionChecker permissionChecker, GeofencingClient geofencingClient, PendingIntent pendingIntent) {
        this.permissionChecker = permissionChecker;
        this.geofencingClient = geofencingClient;
        this.pendingIntent = pendingIntent;
    }

    /**
     * Replaces the watched geofences with the given zones.
     */
    @SuppressLint("MissingPermission")
    public synchronized void setZones(Collection<GeoZone> zones) {
        // Without permission the call returns early, leaving the existing geofences and watchedIds
        // unchanged.
        if (!permissionChecker.check()) {
            return;
        }
        // Everything registered through this pending intent is removed first, so an empty
        // collection leaves nothing watched.
        geofencingClient.removeGeofences(pendingIntent);
        watchedIds.clear();
        if (zones.isEmpty()) {
            return;
        }

        List<Geofence> geofences = new ArrayList<>();
        for (GeoZone zone : zones) {
            // Each zone becomes a circle of range metres that never expires and fires only on
            // entering.
            geofences.add(new Geofence.Builder()
                    .setRequestId(zone.getId())
                    .setCircularRegion(zone.getLat(), zone.getLng(), zone.getRange())
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                    .build());
            // A duplicate id is counted only once in the set.
            watchedIds.add(zone.getId());
        }
        // No initial trigger: zones the device is already in do not fire on registering.
        GeofencingRequest request = new GeofencingRequest.Builder()
                .setInitialTrigger(0)
                .addGeofences(geofences)
                .build();
        geofencingClient.addGeofences(request, pendingIntent);
    }

    /**
     * Stops watching the reached zones and returns how many watched zones stay.
     */
    public synchronized int removeZones(List<String> ids) {
        // Ids that are not watched are ignored by removeAll. For example, with office, station and
        // airport watched, removing [office] returns 2.
        geofencingClient.removeGeofences(ids);
        watchedIds.removeAll(ids);
        return watchedIds.size();
    }
}
