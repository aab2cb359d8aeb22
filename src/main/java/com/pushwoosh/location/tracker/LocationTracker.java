/*
 * Wraps the Google Play services location API. It connects a GoogleApiClient, checks device
 * location settings, requests fused location updates and forwards them to a TrackerListener.
 * Control runs connect, then onConnected, then listener.onReady. Next, startLocationUpdates saves
 * the request and checks settings, and a success or a ResolutionEvent leads to
 * requestLocationUpdates. That method reports onStart or onStop to the TrackerStateListener. The
 * resolutionShown flag stops the settings dialog from being shown again until a permission event,
 * a connection failure or stopLocationUpdates clears it. A tracker built with a null context keeps
 * a null client, and most operations then return early or answer null.
 */
package com.pushwoosh.location.tracker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.Task;
import com.pushwoosh.internal.event.EventBus;
import com.pushwoosh.internal.utils.PWLog;
import com.pushwoosh.location.checker.GoogleApiHolder;
import com.pushwoosh.location.checker.PermissionChecker;
import com.pushwoosh.location.config.LocationConfig;
import com.pushwoosh.location.internal.event.LocationPermissionEvent;
import com.pushwoosh.location.internal.utils.ResolutionActivity;
import com.pushwoosh.location.session.LocationSessionListener;

import java.util.concurrent.Executor;

class LocationTracker implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * onReady is called when the client connects, or at once from setListener if it is already
     * connected.
     */
    interface TrackerListener {
        void onReady();
        void onLocationChanged(final Location location);
    }

    /**
     * onStart follows a successful request for updates. onStop follows a declined or impossible
     * one.
     */
    interface TrackerStateListener {
        void onStart();
        void onStop();
    }

    private final GoogleApiHolder googleApiHolder;
    private final GoogleApiClient googleApiClient;
    private final PermissionChecker permissionChecker;
    private final Context context;

    private TrackerListener listener;
    private LocationSessionListener sessionListener;

    /**
     * True once the settings-resolution path has been taken. Further RESOLUTION_REQUIRED results
     * are then ignored until something clears it.
     */
    private boolean resolutionShown;
    /**
     * The newest location from the update callback. setListener replays it to a new listener, and
     * stopLocationUpdates clears it.
     */
    private Location lastLocation;
    private TrackerStateListener trackerCallback;
    private final LocationUpdateCallback locationCallback;
    /**
     * Saved by startLocationUpdates. requestLocationUpdates reports onStop while it is still null.
     */
    private LocationRequest locationRequest;

    LocationTracker(Context context, GoogleApiHolder googleApiHolder, PermissionChecker permissionChecker, LocationSessionListener sessionListener) {
        this.context = context;

        this.googleApiHolder = googleApiHolder;
        if (context == null) {
            PWLog.error("Incorrect state of application. Context is empty");
            googleApiClient = null;
        } else {
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        this.permissionChecker = permissionChecker;
        this.sessionListener = sessionListener;

        // The holder gets the client even when it is null, so the shared holder and this tracker
        // always refer to the same client.
        googleApiHolder.setGoogleApiClient(googleApiClient);
        locationCallback = new LocationUpdateCallback();

        // Comes back from the settings dialog. Resolved starts updates with the saved request, and
        // declined reports onStop.
        EventBus.subscribe(ResolutionActivity.ResolutionEvent.class, event -> requestLocationUpdates(event.isResolved()));

        // A permission change clears the flag so that the next RESOLUTION_REQUIRED may show the
        // dialog again.
        EventBus.subscribe(LocationPermissionEvent.class, event -> resolutionShown = false);
    }

    public void onConnected(Bundle connectionHint) {
        PWLog.noise("PushwooshLocation", "[LocationTracker] connected to google play service");

        if (listener != null) {
            listener.onReady();
        }
    }

    @SuppressLint("MissingPermission")
    void requestLastLocation(final LocationConsumer consumer) {
        requestLastLocation(null, consumer);
    }

    @SuppressLint("MissingPermission")
    void requestLastLocation(final Executor executor, final LocationConsumer consumer) {
        // When a check fails, the consumer is answered with null at once; when the task itself
        // fails, with null once it completes.
        if (!permissionChecker.check() || !googleApiHolder.check() || context == null) {
            consumer.accept(null);
            return;
        }

        // Unlike requestLocationUpdates, this path does not need the GoogleApiClient to be
        // connected, only the holder and permission checks.
        FusedLocationProviderClient locationProvider = LocationServices.getFusedLocationProviderClient(context);
        Task<Location> lastLocationTask = locationProvider.getLastLocation();

        if (executor == null) {
            // Without an executor, the Play services Task runs the listener on the main thread.
            lastLocationTask.addOnCompleteListener(task -> {
                // Even a successful task can yield a null location when the device has none
                // cached, so consumers must accept null.
                consumer.accept(task.isSuccessful() ? task.getResult() : null);
            });
        } else {
            lastLocationTask.addOnCompleteListener(executor, task -> {
                consumer.accept(task.isSuccessful() ? task.getResult() : null);
            });
        }
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public void onConnectionSuspended(int cause) {
        PWLog.info("PushwooshLocation", "[LocationTracker] connection suspended");
        if (googleApiClient == null) {
            return;
        }
        // Asks the client to connect again after a suspension. onConnected then fires onReady once
        // more.
        googleApiClient.reconnect();
    }

    public void onConnectionFailed(final ConnectionResult connectionResult) {
        // Cleared so a later start can show the settings resolution again.
        resolutionShown = false;
        PWLog.error("PushwooshLocation", "[LocationTracker] connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    void setListener(TrackerListener listener) {
        this.listener = listener;
        // Clearing the listener with null just stops further callbacks.
        if (this.listener == null) {
            return;
        }

        // A listener set after the connection completes would otherwise miss onReady, so it is
        // replayed together with the cached location.
        if (isGoogleApiConnected()) {
            this.listener.onReady();
            if (lastLocation != null) {
                listener.onLocationChanged(lastLocation);
            }
        }
    }

    void setTrackerCallback(TrackerStateListener callback) {
        trackerCallback = callback;
    }

    void connect() {
        if (googleApiClient == null) {
            return;
        }
        // Skipped while connected or connecting, so repeated calls start at most one connection.
        if (!googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
            googleApiClient.connect();
        }
    }

    boolean isGoogleApiConnected() {
        return googleApiClient != null && googleApiClient.isConnected();
    }

    @SuppressWarnings({"MissingPermission", "unused"})
    void startLocationUpdates(final LocationRequest locationRequest) {
        if (!googleApiHolder.check() || context == null) {
            return;
        }

        // Drops any earlier registration of the shared callback before the new request is checked,
        // so an old request stops delivering.
        LocationServices.getFusedLocationProviderClient(context)
                .removeLocationUpdates(locationCallback);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        final LocationSettingsRequest locationSettingsRequest = builder.build();
        // Saved before the asynchronous check because requestLocationUpdates, reached here or
        // through a ResolutionEvent, reads this field.
        this.locationRequest = locationRequest;

        final Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(context)
                .checkLocationSettings(locationSettingsRequest);

        task.addOnCompleteListener(completedTask -> {
            try {
                // Throws ApiException when the settings do not satisfy the request. Reaching the
                // next line means they do.
                task.getResult(ApiException.class);

                requestLocationUpdates(true);
            } catch (ApiException exception) {
                PWLog.noise("PushwooshLocation", "[LocationTracker] Requesting location has status code " +
                        exception.getStatusCode());
                // Status codes other than these two do nothing, so neither onStart nor onStop is
                // reported.
                switch (exception.getStatusCode()) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        if (resolutionShown) {
                            // A resolution is already pending or was already declined, so the
                            // result of that earlier attempt is awaited instead of showing a
                            // second dialog.
                            return;
                        }
                        resolutionShown = true;
                        if (LocationConfig.isResolutionRequestEnabled()) {
                            // Returns without reporting; the ResolutionEvent from the dialog later
                            // drives requestLocationUpdates.
                            ResolutionActivity.start(context, locationSettingsRequest);
                            return;
                        }
                        // falls through when no resolution is requested

                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Settings cannot be changed here, so the tracker reports onStop.
                        requestLocationUpdates(false);
                        break;
                }
            }
        });
    }

    private void requestLocationUpdates(boolean request) {
        // Without a state listener or a client there is nobody to report to and nothing to request
        // with, so the call is dropped.
        if (trackerCallback == null || googleApiClient == null) {
            return;
        }

        if (request) {
            // The session is reported as started before the checks below, so it starts even when
            // updates then fail and onStop is reported.
            notifySessionStart();
            if (!permissionChecker.check() || locationRequest == null || !isGoogleApiConnected() || context == null) {
                trackerCallback.onStop();
                return;
            }

            final FusedLocationProviderClient fusedLocationProviderClient = LocationServices
                    .getFusedLocationProviderClient(context);

            //noinspection MissingPermission
            fusedLocationProviderClient.requestLocationUpdates(locationRequest,
                    locationCallback, Looper.myLooper());

            trackerCallback.onStart();
        } else {
            trackerCallback.onStop();
        }
    }

    private void notifySessionStart() {
        if (sessionListener != null) {
            sessionListener.onSessionStart();
        }
    }

    @SuppressLint("MissingPermission")
    void stopLocationUpdates() {
        // Updates are removed and the client is disconnected only while connected. The flag and
        // cached location below are reset in every case.
        if (googleApiClient != null && googleApiClient.isConnected() && context != null) {
            LocationServices.getFusedLocationProviderClient(context)
                    .removeLocationUpdates(locationCallback);
            googleApiClient.disconnect();
        }
        resolutionShown = false;
        lastLocation = null;
    }

    @SuppressLint("MissingPermission")
    boolean isLocationAvailable() {
        // The checks short-circuit, so location availability is queried only on a connected client
        // with permission.
        return isGoogleApiConnected() && permissionChecker.check() && context != null
                && LocationServices.FusedLocationApi.getLocationAvailability(googleApiClient).isLocationAvailable();
    }

    /**
     * Caches each delivered location and forwards it to the current listener, if any.
     */
    class LocationUpdateCallback extends LocationCallback {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            // A result may batch several fixes, and only the newest is used.
            final Location location = locationResult.getLastLocation();
            lastLocation = location;
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }

        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);
        }
    }
}
