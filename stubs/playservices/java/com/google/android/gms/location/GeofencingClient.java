// Stand-in for Google Play services' location API: keeps geofences.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class GeofencingClient {
    private static final Map<String, Entry> GEOFENCES = new ConcurrentHashMap<>();

    /**
     * Only stores each fence, replacing any with the same request id; unlike Play services, there
     * is no permission check and no transition ever fires.
     */
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        for (Geofence geofence : request.getGeofences()) {
            GEOFENCES.put(geofence.getRequestId(), new Entry(geofence, pendingIntent));
        }
        return Task.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        GEOFENCES.keySet().removeAll(requestIds);
        return Task.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        GEOFENCES.values().removeIf(entry -> Objects.equals(entry.pendingIntent, pendingIntent));
        return Task.forResult(null);
    }

    static Geofence find(String requestId) {
        Entry entry = GEOFENCES.get(requestId);
        return entry != null ? entry.geofence : new Geofence.Builder().setRequestId(requestId).build();
    }

    private record Entry(Geofence geofence, PendingIntent pendingIntent) {
    }
}
