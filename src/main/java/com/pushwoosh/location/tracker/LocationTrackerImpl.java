/*
 * Adapts LocationTracker to the LocationTracking interface. A tracking request made before the
 * client connects is saved in highAccuracy and pendingUpdate, and it is applied when onReady fires
 * after the last-location lookup. Tracker state moves the TrackingScheduler the other way: live
 * updates starting stop the scheduler, and updates stopping or failing start it. The started flag
 * keeps repeated onStart or onStop calls from starting or stopping the scheduler twice.
 */
package com.pushwoosh.location.tracker;

import android.location.Location;

import com.google.android.gms.location.LocationRequest;
import com.pushwoosh.internal.utils.PWLog;
import com.pushwoosh.location.checker.ProviderChecker;
import com.pushwoosh.location.config.LocationConfig;

import java.util.concurrent.Executor;

final class LocationTrackerImpl implements LocationTracking, LocationTracker.TrackerListener,
        LocationTracker.TrackerStateListener {
    private final TrackingScheduler scheduler;
    private final LocationListener locationListener;
    private final LocationTracker tracker;
    private final ProviderChecker providerChecker;

    private boolean highAccuracy = false;
    /**
     * Set when tracking must be re-applied at the next onReady: on a request made before
     * connecting, and after stopTracking.
     */
    private boolean pendingUpdate = false;
    private boolean started = false;

    LocationTrackerImpl(TrackingScheduler scheduler, LocationListener locationListener, LocationTracker tracker, ProviderChecker providerChecker) {
        this.scheduler = scheduler;
        this.locationListener = locationListener;
        this.tracker = tracker;
        // If the tracker is already connected, this call runs onReady at once, which requests the
        // last location.
        tracker.setListener(this);
        tracker.setTrackerCallback(this);
        this.providerChecker = providerChecker;
    }

    @Override
    public void onReady() {
        tracker.requestLastLocation(new LocationConsumer() {
            @Override
            public void accept(Location location) {
                // The last known location is forwarded first, even when it is null, and only then
                // are live updates started.
                LocationTrackerImpl.this.onLocationChanged(location);

                if (pendingUpdate) {
                    updateLocationTracking(highAccuracy);
                    pendingUpdate = false;
                }
            }
        });
    }

    @Override
    public void onLocationChanged(Location location) {
        PWLog.noise("PushwooshLocation", "[LocationTracker] location updated: " + location);
        locationListener.onLocationChanged(location);
    }

    @Override
    public void requestTracking(boolean highAccuracy) {
        if (!tracker.isGoogleApiConnected()) {
            // onReady applies the pending request, with this accuracy, once the connection
            // completes.
            this.highAccuracy = highAccuracy;
            pendingUpdate = true;
            tracker.connect();
        } else {
            updateLocationTracking(highAccuracy);
        }
    }

    @Override
    public void requestLastLocation(LocationConsumer consumer) {
        tracker.requestLastLocation(consumer);
    }

    @Override
    public void requestLastLocation(Executor executor, LocationConsumer consumer) {
        tracker.requestLastLocation(executor, consumer);
    }

    private void updateLocationTracking(boolean highAccuracy) {
        PWLog.noise("PushwooshLocation", "[LocationTracker] updateLocationTracking with highAccuracy: " + highAccuracy);
        this.highAccuracy = highAccuracy;

        LocationRequest locationRequest = createLocationRequest(highAccuracy);
        tracker.startLocationUpdates(locationRequest);
    }

    @Override
    public void stopTracking() {
        // Sets pendingUpdate, so the next onReady after a reconnect starts tracking again with the
        // last accuracy used.
        pendingUpdate = true;
        tracker.stopLocationUpdates();
    }

    private void startScheduler(){
        if (!started){
            scheduler.start();
            started = true;
        }
    }

    private void stopScheduler(){
        if (started){
            scheduler.stop();
            started = false;
        }
    }

    @Override
    public void onStart() {
        // Live updates are running, so the fallback scheduler is stopped.
        stopScheduler();
    }

    @Override
    public void onStop() {
        // Live updates are unavailable or declined, so the fallback scheduler is started.
        startScheduler();
    }

    @Override
    public boolean isTrackingAvailable() {
        // Available when the fused provider reports a location, or else when the provider checker
        // passes.
        return tracker.isLocationAvailable() || providerChecker.check();
    }

    /**
     * With highAccuracy true the request uses the high-accuracy interval and
     * PRIORITY_HIGH_ACCURACY. With false it uses the balanced interval and
     * PRIORITY_BALANCED_POWER_ACCURACY.
     */
    private LocationRequest createLocationRequest(boolean highAccuracy) {
        LocationRequest request = new LocationRequest();

        request.setInterval(highAccuracy ? LocationConfig.HIGH_ACCURACY_UPDATE_INTERVAL : LocationConfig.BALANCED_UPDATE_INTERVAL);
        request.setPriority(highAccuracy ?
                LocationRequest.PRIORITY_HIGH_ACCURACY :
                LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        );

        return request;
    }
}
