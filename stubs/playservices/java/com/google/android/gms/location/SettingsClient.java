// Stand-in for Google Play services' location API: location settings check.
package com.google.android.gms.location;

import android.location.LocationManager;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;

public class SettingsClient {
    private final LocationManager manager;

    SettingsClient(LocationManager manager) {
        this.manager = manager;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        // The request is ignored; this fails if location is off or if GPS and network are both
        // off.
        if (!LocationServices.isLocationOn(manager)) {
            return Task.forException(new ResolvableApiException(CommonStatusCodes.RESOLUTION_REQUIRED));
        }
        return Task.forResult(new LocationSettingsResponse());
    }
}
