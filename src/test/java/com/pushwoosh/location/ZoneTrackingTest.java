/*
 * Follows the zone-tracking lifecycle through LocationComponents. Stored zones come back as
 * geofences after a simulated process restart, and stopping leaves no fused location listeners.
 * Events that arrive before init, or while permission or the enabled setting is missing, produce
 * no request. The last two tests check the first-run job scheduled when updates cannot start, and
 * that stopping or started updates cancel it.
 */
package com.pushwoosh.location;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.pushwoosh.location.config.LocationConfig;
import com.pushwoosh.location.manager.LocationComponents;
import com.pushwoosh.location.tracker.LocationTracking;
import com.pushwoosh.location.zones.ZoneStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ZoneTrackingTest {
    @Test
    public void trackingStoresZonesResumesInANewProcessAndStops() throws Exception {
        TestHost.trackNearTwoZones();
        assertEquals(asList("near", "far"), TestHost.storedIds());

        // A new process keeps preferences but clears registered geofences, so the two counted
        // after init were restored from the stored zones.
        TestHost.newProcess();
        LocationComponents.init();
        assertEquals(2, TestHost.geofences().size());

        LocationComponents.getNearestZonesManager().stopTracking();
        assertFalse(LocationConfig.isEnabled());
        // Stopping disables the config and removes every fused location listener.
        assertTrue(((Map<?, ?>) ReflectionHelpers.getStaticField(FusedLocationProviderClient.class, "LISTENERS")).isEmpty());
    }

    @Test
    public void eventsBeforeTheManagerIsBoundAreDropped() throws Exception {
        TestHost.start(false, true);
        // There is no init here, so both calls are dropped.
        LocationComponents.getGeofenceListener().onZonesChanged(singletonList("a"), 0);
        LocationComponents.getLocationUpdater().requestTracking(false);

        // Nothing reaches the server and no job is scheduled, unlike the same request after init
        // in the tests below.
        assertEquals(0, TestHost.requests());
        assertTrue(TestHost.pendingJobs().isEmpty());
    }

    @Test
    public void notReadyIgnoresFixesAndGeofenceChanges() throws Exception {
        TestHost.start(false, true);
        LocationComponents.getSettingsManager().getTrackingEnabled().set(true);
        LocationComponents.init();
        ZoneStorage storage = LocationComponents.getZoneStorage();
        // First enabled without permission, then permission without enabled: in neither state do
        // fixes or geofence changes trigger a request, so both are needed.
        storage.onLocationChanged(new Location(LocationManager.GPS_PROVIDER));
        storage.onZonesChanged(singletonList("a"), 0);

        LocationComponents.getSettingsManager().getTrackingEnabled().set(false);
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        storage.onLocationChanged(new Location(LocationManager.GPS_PROVIDER));
        storage.onZonesChanged(singletonList("a"), 0);
        assertEquals(0, TestHost.requests());
    }

    @Test
    public void updatesThatCannotStartScheduleTheFirstRunAndStopCancelsIt() throws Exception {
        TestHost.start(false, true);
        LocationComponents.init();
        LocationComponents.getLocationUpdater().requestTracking(false);
        assertEquals(LocationConfig.FIRST_NEAREST_GEO_ZONES_DELAY, TestHost.pendingJobs().get(0).getMinLatencyMillis());

        LocationComponents.getNearestZonesManager().stopTracking();
        assertTrue(TestHost.pendingJobs().isEmpty());
    }

    @Test
    public void runningUpdatesCancelTheFirstRun() throws Exception {
        TestHost.start(false, true);
        LocationComponents.init();
        LocationTracking tracking = LocationComponents.getLocationUpdater();
        tracking.requestTracking(false);
        assertEquals(1, TestHost.pendingJobs().size());

        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Once permission is granted, a new request starts updates and cancels the pending first
        // run.
        tracking.requestTracking(false);
        assertTrue(TestHost.pendingJobs().isEmpty());
    }
}
