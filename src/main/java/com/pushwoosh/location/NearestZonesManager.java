/*
 * Switches zone tracking on and off by persisting the enabled flag and then starting or tearing
 * down the ZoneStorage, live updates, scheduled runs and the foreground service. It also answers
 * isReady for ZoneStorage, and implements start and stop to swap live updates for scheduled
 * service runs. Every collaborator is injected; locationTracking may be null, and the foreground
 * service manager is read from ForegroundServiceHolder when it is needed.
 */
package com.pushwoosh.location;

import androidx.annotation.Nullable;

import com.pushwoosh.location.checker.PermissionChecker;
import com.pushwoosh.location.foregroundservice.ForegroundServiceHolder;
import com.pushwoosh.location.foregroundservice.ForegroundServiceManager;
import com.pushwoosh.location.scheduler.ServiceScheduler;
import com.pushwoosh.location.settings.SettingsManager;
import com.pushwoosh.location.tracker.LocationTracking;
import com.pushwoosh.location.tracker.TrackingScheduler;
import com.pushwoosh.location.zones.ZoneStateProvider;
import com.pushwoosh.location.zones.ZoneStorage;

/**
 * Turns zone tracking on and off. While live location updates cannot run, it schedules service
 * runs instead.
 */
public class NearestZonesManager implements ZoneStateProvider, TrackingScheduler {
    private final ZoneStorage zoneStorage;
    private final SettingsManager settingsManager;
    @Nullable
    private final LocationTracking locationTracking;
    private final PermissionChecker permissionChecker;
    private final ServiceScheduler serviceScheduler;

    public NearestZonesManager(ZoneStorage zoneStorage, SettingsManager settingsManager, @Nullable LocationTracking locationTracking,
                               PermissionChecker permissionChecker, ServiceScheduler serviceScheduler) {
        this.zoneStorage = zoneStorage;
        this.settingsManager = settingsManager;
        this.locationTracking = locationTracking;
        this.permissionChecker = permissionChecker;
        this.serviceScheduler = serviceScheduler;
    }

    /**
     * The flag is persisted before zoneStorage.start, so fixes and geofence callbacks that arrive
     * after the start already pass isReady.
     */
    public void startTracking() {
        settingsManager.getTrackingEnabled().set(true);
        zoneStorage.start();
    }

    /**
     * The flag is cleared first, so callbacks arriving during teardown fail isReady and leave the
     * stored zones alone.
     */
    public void stopTracking() {
        settingsManager.getTrackingEnabled().set(false);
        if (locationTracking != null) {
            locationTracking.stopTracking();
        }
        serviceScheduler.cancel();
        // The holder is empty until a manager is set, and then there is no service to stop.
        ForegroundServiceManager foregroundService = ForegroundServiceHolder.getInstance();
        if (foregroundService != null) {
            foregroundService.stopService();
        }
    }

    @Override
    public boolean isReady() {
        // Both conditions must hold. For example, if tracking is enabled but the permission was
        // revoked, this returns false and ZoneStorage ignores fixes.
        return settingsManager.getTrackingEnabled().get() && permissionChecker.check();
    }

    @Override
    public void start() {
        // Passes true through to ServiceScheduler; the follow-up runs from scheduleNextRun pass
        // false.
        serviceScheduler.scheduleNearestGeoZones(true);
    }

    @Override
    public void stop() {
        serviceScheduler.cancel();
    }
}
