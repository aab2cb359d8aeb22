// Stand-in for Google Play services' location API: client-bound calls.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    LocationAvailability getLocationAvailability(GoogleApiClient client);
}
