/*
 * Receives geofence broadcasts and turns an enter event into a list of request ids. It first
 * removes those ids from the GeofenceManager, then reports them together with the remaining count
 * to the geofence listener.
 */
package com.pushwoosh.location.geofencer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.pushwoosh.location.manager.LocationComponents;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives geofence transitions and hands the reached zones on to the geofence listener.
 */
public class GeofenceReceiver extends BroadcastReceiver {
    /**
     * Built from the package name, so each host app gets its own action string.
     */
    public static String getAction(Context context) {
        return context.getPackageName() + ".location.GEOFENCE_TRANSITION";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // Null events, errors and any transition other than enter are dropped without effect.
        if (event == null || event.hasError() || event.getGeofenceTransition() != Geofence.GEOFENCE_TRANSITION_ENTER) {
            return;
        }
        List<String> ids = new ArrayList<>();
        for (Geofence geofence : event.getTriggeringGeofences()) {
            ids.add(geofence.getRequestId());
        }
        GeofenceManager geofenceManager = LocationComponents.getGeofenceManager();
        // With no GeofenceManager, nothing is removed and the listener is not told.
        if (geofenceManager != null) {
            // removeZones runs first and its result is passed on. For example, with 3 watched
            // zones, entering [office] gives the listener ([office], 2).
            LocationComponents.getGeofenceListener().onZonesChanged(ids, geofenceManager.removeZones(ids));
        }
    }
}
