/*
 * Creates a GeofenceManager from outside its package, whose constructor is package-private, by
 * passing the permission checker, geofencing client and pending intent straight through.
 */
package com.pushwoosh.location.geofencer;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.location.GeofencingClient;
import com.pushwoosh.location.checker.PermissionChecker;

public abstract class GeofenceManagerFactory {
    public static GeofenceManager create(Context context, PermissionChecker permissionChecker, GeofencingClient geofencingClient, PendingIntent pendingIntent) {
        return new GeofenceManager(permissionChecker, geofencingClient, pendingIntent);
    }
}
