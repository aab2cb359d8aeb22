/*
 * Holds a Google API client that may be set or cleared at any time; check reflects only the most
 * recent setGoogleApiClient call.
 */
package com.pushwoosh.location.checker;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Holds the Google API client; the check passes when there is one.
 */
public class GoogleApiHolder {
    @Nullable
    private GoogleApiClient googleApiClient;

    public void setGoogleApiClient(@Nullable GoogleApiClient googleApiClient) {
        this.googleApiClient = googleApiClient;
    }

    public boolean check() {
        return googleApiClient != null;
    }
}
