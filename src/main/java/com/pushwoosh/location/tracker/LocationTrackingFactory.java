/*
 * Builds the tracking stack: one GoogleApiHolder shared with a new LocationTracker, which is
 * wrapped in a LocationTrackerImpl that callers see only through LocationTracking.
 */
package com.pushwoosh.location.tracker;

import android.content.Context;

import com.pushwoosh.location.checker.GoogleApiHolder;
import com.pushwoosh.location.checker.PermissionChecker;
import com.pushwoosh.location.checker.ProviderChecker;
import com.pushwoosh.location.session.LocationSessionListener;

public abstract class LocationTrackingFactory {
    public static LocationTracking create(Context context, TrackingScheduler scheduler, PermissionChecker permissionChecker, ProviderChecker providerChecker, LocationListener locationListener, LocationSessionListener sessionListener) {
        // A new holder per call, so each tracker gets its own GoogleApiClient rather than sharing
        // one.
        final GoogleApiHolder googleApiHolder = new GoogleApiHolder();
        final LocationTracker locationTracker = new LocationTracker(context, googleApiHolder, permissionChecker, sessionListener);
        return new LocationTrackerImpl(scheduler, locationListener, locationTracker, providerChecker);
    }
}
