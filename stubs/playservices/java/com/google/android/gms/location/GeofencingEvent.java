// Stand-in for Google Play services' location API: a geofence transition intent.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
    public static final String EXTRA_TRANSITION = "gms.geofence.transition";
    public static final String EXTRA_GEOFENCE_IDS = "gms.geofence.ids";

    private final int transition;
    private final List<Geofence> geofences;

    private GeofencingEvent(int transition, List<Geofence> geofences) {
        this.transition = transition;
        this.geofences = geofences;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        List<String> ids = intent.getStringArrayListExtra(EXTRA_GEOFENCE_IDS);
        if (ids == null || !intent.hasExtra(EXTRA_TRANSITION)) {
            return new GeofencingEvent(-1, null);
        }
        List<Geofence> geofences = new ArrayList<>();
        for (String id : ids) {
            geofences.add(GeofencingClient.find(id));
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1), geofences);
    }

    /**
     * True only when the ids or transition extra is missing; Play services reports an error code
     * instead.
     */
    public boolean hasError() {
        return geofences == null;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return geofences;
    }
}
