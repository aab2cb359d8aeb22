/*
 * Holds the location feature's components as lazily built process-wide singletons and wires them
 * together. init starts the chain: getNearestZonesManager evaluates getZoneStorage first, which
 * builds the geofence manager and the location tracker, and the tracker in turn creates the
 * foreground service manager. Because the tracker is built before the zone storage and the
 * nearest-zones manager exist, it receives forwarding delegates that drop calls until those
 * objects are created and bound through setDelegate. Each getter uses double-checked locking with
 * its own lock, and the locks nest in that creation order.
 */
package com.pushwoosh.location.manager;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.annotation.Nullable;

import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;
import com.pushwoosh.internal.platform.AndroidPlatformModule;
import com.pushwoosh.internal.utils.ImageUtils;
import com.pushwoosh.internal.utils.PWLog;
import com.pushwoosh.internal.utils.PendingIntentUtils;
import com.pushwoosh.location.LocationNotificationConfig;
import com.pushwoosh.location.NearestZonesManager;
import com.pushwoosh.location.checker.PermissionChecker;
import com.pushwoosh.location.checker.ProviderChecker;
import com.pushwoosh.location.config.LocationConfig;
import com.pushwoosh.location.foregroundservice.ForegroundServiceHolder;
import com.pushwoosh.location.foregroundservice.ForegroundServiceManager;
import com.pushwoosh.location.geofencer.GeofenceListener;
import com.pushwoosh.location.geofencer.GeofenceManager;
import com.pushwoosh.location.geofencer.GeofenceManagerFactory;
import com.pushwoosh.location.geofencer.GeofenceReceiver;
import com.pushwoosh.location.network.sender.NearestZoneSender;
import com.pushwoosh.location.scheduler.JobIdProvider;
import com.pushwoosh.location.scheduler.ServiceScheduler;
import com.pushwoosh.location.settings.SettingsManager;
import com.pushwoosh.location.storage.GeoZoneCache;
import com.pushwoosh.location.storage.GeoZoneStorage;
import com.pushwoosh.location.tracker.LocationListener;
import com.pushwoosh.location.tracker.LocationTracking;
import com.pushwoosh.location.tracker.LocationTrackingFactory;
import com.pushwoosh.location.tracker.TrackingScheduler;
import com.pushwoosh.location.zones.ZoneStateProvider;
import com.pushwoosh.location.zones.ZoneStorage;
import com.pushwoosh.location.zones.ZoneStorageFactory;

import java.util.List;

@SuppressLint("StaticFieldLeak")
public class LocationComponents {
    /**
     * Each volatile field below is paired with its own lock and is written at most once, inside
     * its getter's synchronized block.
     */
    private static volatile SettingsManager settingsManager;
    private static final Object settingsLock = new Object();

    private static volatile NearestZonesManager nearestZonesManager;
    private static final Object nearestZonesLock = new Object();

    private static volatile ZoneStorage zoneStorage;
    private static final Object zoneStorageLock = new Object();

    private static volatile LocationTracking locationUpdater;
    private static final Object locationUpdaterLock = new Object();

    private static volatile GeofenceManager geofenceManager;
    private static final Object geofenceManagerLock = new Object();

    private static volatile NearestZoneSender nearestZoneSender;
    private static final Object nearestZoneSenderLock = new Object();

    private static final GeoZoneCache geoZoneCache = new GeoZoneCache();

    private static final GeoZoneStorage geoZoneStorage = new GeoZoneStorage(AndroidPlatformModule.getPrefsProvider());

    private static final LocationConfig locationConfig = new LocationConfig();

    /**
     * Built at class load with whatever getContext returns at that moment; unlike the lazy
     * getters, these are never rebuilt later.
     */
    private static final PermissionChecker permissionChecker = new PermissionChecker(getContext());

    private static final ProviderChecker providerChecker = new ProviderChecker(getContext());

    private static final ServiceScheduler serviceScheduler = new ServiceScheduler(getContext());

    // Forwarding listeners; their targets are bound once the managers are created
    private static final ZoneStateDelegate zoneStateProvider = new ZoneStateDelegate();

    private static final TrackingSchedulerDelegate trackingScheduler = new TrackingSchedulerDelegate();

    private static final GeofenceListenerDelegate geofenceListener = new GeofenceListenerDelegate();

    private static final LocationListenerDelegate locationForwarder = new LocationListenerDelegate();

    private static final Object pendingIntentLock = new Object();

    private static PendingIntent geofencePendingIntent;

    private static final Object geofencingClientLock = new Object();

    private static GeofencingClient geofencingClient;

    private static ForegroundServiceManager foregroundService;

    private static final Object foregroundServiceLock = new Object();

    private static final JobIdProvider jobIdProvider = new JobIdProvider();

    /**
     * Builds the whole graph by asking for the nearest-zones manager, which also starts zone
     * storage when tracking is enabled.
     */
    public static void init() {
        getNearestZonesManager();
    }

    @Nullable
    private static GeofencingClient getGeofencingClient() {
        // When no context exists, createGeofencingClient returns null and the field stays null, so
        // the next call tries again.
        if (geofencingClient == null) {
            synchronized (geofencingClientLock) {
                if (geofencingClient == null) {
                    geofencingClient = createGeofencingClient();
                }
            }
        }

        return geofencingClient;
    }

    @Nullable
    private static GeofencingClient createGeofencingClient() {
        Context context = getContext();
        if (context != null) {
            return LocationServices.getGeofencingClient(context);
        }
        return null;
    }

    private static PendingIntent getGeofencePendingIntent() {
        if (geofencePendingIntent == null) {
            synchronized (pendingIntentLock) {
                if (geofencePendingIntent == null) {
                    geofencePendingIntent = createGeofencePendingIntent();
                }
            }
        }

        return geofencePendingIntent;
    }

    @Nullable
    private static PendingIntent createGeofencePendingIntent() {
        Context context = getContext();
        if (context == null) {
            return null;
        }

        Intent intent = new Intent(context, GeofenceReceiver.class);
        intent.setAction(
                GeofenceReceiver.getAction(context)
        );

        // Request code 0 with FLAG_UPDATE_CURRENT yields the same broadcast PendingIntent on
        // repeated creation, with its extras refreshed.
        return PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntentUtils.addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)
        );
    }

    @Nullable
    public static LocationTracking getLocationUpdater() {
        if (locationUpdater == null) {
            synchronized (locationUpdaterLock) {
                if (locationUpdater == null) {
                    // Returning here without caching leaves locationUpdater null, so a later call
                    // made once a context exists builds it.
                    if (getContext() == null) {
                        return null;
                    }

                    // trackingScheduler and locationForwarder are still unbound forwarders at this
                    // point; until getNearestZonesManager and getZoneStorage bind them, start or
                    // stop requests and location updates from the tracker are dropped.
                    locationUpdater = LocationTrackingFactory.create(getContext(), trackingScheduler, permissionChecker, providerChecker, locationForwarder, getForegroundService());
                }
            }
        }

        return locationUpdater;
    }

    public static NearestZonesManager getNearestZonesManager() {
        PWLog.noise("PushwooshLocation", "get nearestZonesManager");
        if (nearestZonesManager == null) {
            synchronized (nearestZonesLock) {
                if (nearestZonesManager == null) {
                    // Argument order matters: getZoneStorage runs first and itself creates the
                    // geofence manager and location tracker, so getLocationUpdater here normally
                    // returns the instance already built.
                    nearestZonesManager = new NearestZonesManager(
                            getZoneStorage(),
                            getSettingsManager(),
                            getLocationUpdater(),
                            permissionChecker,
                            serviceScheduler
                    );

                    // Binding happens only after construction, so any isReady query made while the
                    // manager is being built answers false, and any start or stop request is
                    // ignored.
                    zoneStateProvider.setDelegate(nearestZonesManager);
                    trackingScheduler.setDelegate(nearestZonesManager);

                    // Zone storage is started only when the stored tracking flag is on; otherwise
                    // it is created but not started here.
                    if (getSettingsManager().getTrackingEnabled().get()) {
                        getZoneStorage().start();
                    }
                }
            }
        }
        return nearestZonesManager;
    }

    public static ZoneStorage getZoneStorage() {
        if (zoneStorage == null) {
            synchronized (zoneStorageLock) {
                if (zoneStorage == null) {
                    // getGeofenceManager and getLocationUpdater may each return null when no
                    // context exists, and those nulls are passed on as they are.
                    zoneStorage = ZoneStorageFactory.create(
                            getGeofenceManager(),
                            zoneStateProvider,
                            geoZoneStorage,
                            getLocationUpdater()
                    );

                    // From here on, geofence changes reported through getGeofenceListener and
                    // location updates from the tracker reach zone storage; anything reported
                    // earlier was discarded.
                    geofenceListener.setDelegate(zoneStorage);
                    locationForwarder.setDelegate(zoneStorage);
                }
            }
        }

        return zoneStorage;
    }

    private static ForegroundServiceManager getForegroundService() {
        if (foregroundService == null) {
            synchronized (foregroundServiceLock) {
                if (foregroundService == null) {
                    // Also publishes the new instance through ForegroundServiceHolder, inside the
                    // lock, so it is registered once.
                    LocationNotificationConfig locationNotificationConfig = new LocationNotificationConfig(getContext());
                    foregroundService = new ForegroundServiceManager(AndroidPlatformModule.getApplicationContext(), locationNotificationConfig, new ImageUtils());
                    ForegroundServiceHolder.setInstance(foregroundService);
                }
            }
        }

        return foregroundService;
    }

    @Nullable
    public static GeofenceManager getGeofenceManager() {
        if (geofenceManager == null) {
            synchronized (geofenceManagerLock) {
                if (geofenceManager == null) {
                    // Like getLocationUpdater, returns null without caching when there is no
                    // context, so the manager is built on a later call.
                    if (getContext() == null) {
                        return null;
                    }

                    // The geofencing client and PendingIntent are created here on first use, with
                    // their locks taken while geofenceManagerLock is held.
                    geofenceManager = GeofenceManagerFactory.create(
                            getContext(),
                            permissionChecker,
                            getGeofencingClient(),
                            getGeofencePendingIntent()
                    );
                }
            }
        }

        return geofenceManager;
    }

    public static NearestZoneSender getNearestZoneSender() {
        if (nearestZoneSender == null) {
            synchronized (nearestZoneSenderLock) {
                if (nearestZoneSender == null) {
                    // Takes the shared static geoZoneCache and the current tracker; if the tracker
                    // could not be built yet, null is passed and kept for this sender's lifetime.
                    nearestZoneSender = new NearestZoneSender(
                            geoZoneCache,
                            getLocationUpdater()
                    );
                }
            }
        }
        return nearestZoneSender;
    }

    public static SettingsManager getSettingsManager() {
        if (settingsManager == null) {
            synchronized (settingsLock) {
                if (settingsManager == null) {
                    // Needs no context, so unlike the context-dependent getters this one never
                    // returns null.
                    settingsManager = new SettingsManager(
                            AndroidPlatformModule.getPrefsProvider()
                    );
                }
            }
        }
        return settingsManager;
    }

    public static LocationConfig getLocationConfig() {
        return locationConfig;
    }

    public static JobIdProvider getJobIdProvider() {
        return jobIdProvider;
    }

    @Nullable
    private static Context getContext() {
        return AndroidPlatformModule.getApplicationContext();
    }

    /**
     * Forwards to the bound zone-state source; with none bound, isReady reports false.
     */
    private static class ZoneStateDelegate implements ZoneStateProvider {
        @Nullable
        private ZoneStateProvider delegate;

        void setDelegate(@Nullable ZoneStateProvider delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean isReady() {
            return delegate != null && delegate.isReady();
        }
    }

    /**
     * Forwards start and stop to the nearest-zones manager once bound; before that both calls do
     * nothing.
     */
    private static class TrackingSchedulerDelegate implements TrackingScheduler {
        @Nullable
        private TrackingScheduler delegate;

        void setDelegate(@Nullable TrackingScheduler delegate) {
            this.delegate = delegate;
        }

        @Override
        public void start() {
            if (delegate != null) {
                delegate.start();
            }
        }

        @Override
        public void stop() {
            if (delegate != null) {
                delegate.stop();
            }
        }
    }

    /**
     * Forwards zone changes to zone storage once bound; changes arriving earlier are discarded,
     * not queued.
     */
    private static class GeofenceListenerDelegate implements GeofenceListener {
        @Nullable
        private GeofenceListener delegate;

        void setDelegate(@Nullable GeofenceListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onZonesChanged(List<String> ids, int zonesRemaining) {
            if (delegate != null) {
                delegate.onZonesChanged(ids, zonesRemaining);
            }
        }
    }

    /**
     * Forwards location updates to zone storage once bound; updates arriving earlier are
     * discarded.
     */
    private static class LocationListenerDelegate implements LocationListener {
        @Nullable
        private LocationListener delegate;

        void setDelegate(@Nullable LocationListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (delegate != null) {
                delegate.onLocationChanged(location);
            }
        }
    }

    /**
     * Returns the forwarder rather than zone storage itself, so callers can hold it before zone
     * storage exists.
     */
    public static GeofenceListener getGeofenceListener() {
        return geofenceListener;
    }
}
