// Stand-in for Google Play services' location API: entry points.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = client -> {
        // As in the real API, a caller without location permission is refused.
        Context context = client.getContext();
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("location permission is not granted");
        }
        return new LocationAvailability(isLocationOn(manager(context)));
    };

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(manager(context));
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(manager(context));
    }

    /**
     * The context is ignored here; every client shares one static store.
     */
    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient();
    }

    static LocationManager manager(Context context) {
        Context app = context.getApplicationContext();
        return (LocationManager) (app != null ? app : context).getSystemService(Context.LOCATION_SERVICE);
    }

    static boolean isLocationOn(LocationManager m) {
        return m.isLocationEnabled() && (m.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || m.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
