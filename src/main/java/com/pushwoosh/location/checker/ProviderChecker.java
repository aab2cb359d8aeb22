/*
 * Reports whether location can come from the GPS or the network provider, using the system
 * LocationManager.
 */
package com.pushwoosh.location.checker;

import android.content.Context;
import android.location.LocationManager;

/**
 * Passes when the GPS or the network location provider is on.
 */
public class ProviderChecker {
    private final Context context;

    public ProviderChecker(Context context) {
        this.context = context;
    }

    public boolean check() {
        // A null context or a missing LocationManager both make the check fail rather than throw.
        LocationManager locationManager = context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
