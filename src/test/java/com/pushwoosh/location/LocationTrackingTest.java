/*
 * Checks how LocationTracking turns location permission and the device location setting into
 * LocationManager requests, scheduled jobs and delivered fixes. Fixes are captured by replacing
 * the delegate of the static locationForwarder. Each test first resets process state through
 * TestHost.start with the permission and location-on flags it needs.
 */
package com.pushwoosh.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.pushwoosh.location.config.LocationConfig;
import com.pushwoosh.location.manager.LocationComponents;
import com.pushwoosh.location.tracker.LocationListener;
import com.pushwoosh.location.tracker.LocationTracking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackingTest {
    /**
     * Every location the forwarder passes on, in arrival order; JUnit makes a new test instance,
     * and so a new list, for each test.
     */
    private final List<Location> heard = new ArrayList<>();

    /**
     * Call this only after TestHost.start. That call clears or refreshes the LocationComponents
     * statics, so a delegate set earlier would be dropped or overwritten.
     */
    private LocationTracking tracking() {
        // The fixes reach the forwarder that LocationComponents hands the tracker.
        Object forwarder = ReflectionHelpers.getStaticField(LocationComponents.class, "locationForwarder");
        ReflectionHelpers.callInstanceMethod(forwarder, "setDelegate",
                ClassParameter.from(LocationListener.class, (LocationListener) heard::add));
        return LocationComponents.getLocationUpdater();
    }

    /**
     * Lists the requests the shadow LocationManager holds for one provider, so tests can count
     * active registrations.
     */
    private static List<?> requests(String provider) {
        return shadowOf(TestHost.app().getSystemService(LocationManager.class)).getLocationRequests(provider);
    }

    @Test
    public void fixReachesTheListener() throws Exception {
        TestHost.start(true, true);
        tracking().requestTracking(false);
        TestHost.fix(LocationManager.NETWORK_PROVIDER, 52.52, 13.40);

        Location last = heard.get(heard.size() - 1);
        assertEquals(52.52, last.getLatitude(), 1e-9);
        assertEquals(13.40, last.getLongitude(), 1e-9);
    }

    @Test
    public void withoutPermissionTheSchedulerStartsAndNoLocationIsGiven() throws Exception {
        TestHost.start(false, true);
        LocationComponents.init();
        LocationTracking tracking = tracking();
        tracking.requestTracking(false);

        // Without permission, updates cannot start, so the tracker schedules the first
        // nearest-zones job, delayed by FIRST_NEAREST_GEO_ZONES_DELAY.
        assertEquals(LocationConfig.FIRST_NEAREST_GEO_ZONES_DELAY, TestHost.pendingJobs().get(0).getMinLatencyMillis());
        // The connected client is not asked for fused availability without permission.
        assertTrue(tracking.isTrackingAvailable());
        // The holder starts non-null, so the assertNull below proves the callback ran and was
        // given null, not that it was never called.
        Location[] given = {new Location("x")};
        tracking.requestLastLocation(location -> given[0] = location);
        assertNull(given[0]);
    }

    @Test
    public void settingsOffWithoutResolutionStartsTheScheduler() throws Exception {
        TestHost.start(true, false);
        Bundle metaData = new Bundle();
        metaData.putBoolean(LocationConfig.META_RESOLUTION_REQUEST, false);
        // The meta-data flag is written into the package info before init, so init reads
        // resolution requests as turned off.
        shadowOf(TestHost.app().getPackageManager()).getInternalMutablePackageInfo(TestHost.app().getPackageName())
                .applicationInfo.metaData = metaData;
        LocationComponents.init();
        LocationTracking tracking = tracking();
        tracking.requestTracking(false);

        // With location off and resolution disabled, tracking reports unavailable, no resolution
        // screen opens, and one job is scheduled instead.
        assertFalse(tracking.isTrackingAvailable());
        assertNull(shadowOf(TestHost.app()).getNextStartedActivity());
        assertEquals(1, TestHost.pendingJobs().size());
    }

    @Test
    public void stopRemovesUpdatesAndTheNextRequestStartsThem() throws Exception {
        TestHost.start(true, true);
        LocationTracking tracking = tracking();
        tracking.requestTracking(false);
        assertEquals(1, requests(LocationManager.NETWORK_PROVIDER).size());
        assertTrue(tracking.isTrackingAvailable());

        // Stopping removes the network request; the next requestTracking registers exactly one
        // again instead of adding a second.
        tracking.stopTracking();
        assertTrue(requests(LocationManager.NETWORK_PROVIDER).isEmpty());
        tracking.requestTracking(false);
        assertEquals(1, requests(LocationManager.NETWORK_PROVIDER).size());
    }

    @Test
    public void highAccuracyAskedBeforeTheConnectionKeepsItsPriority() throws Exception {
        TestHost.start(true, true);
        // A high-accuracy request made on the first call registers on the GPS provider only and
        // leaves the network provider empty.
        tracking().requestTracking(true);

        assertEquals(1, requests(LocationManager.GPS_PROVIDER).size());
        assertTrue(requests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }
}
