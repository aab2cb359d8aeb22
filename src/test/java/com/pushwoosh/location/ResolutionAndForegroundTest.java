/*
 * Exercises the location-settings resolution screen and the foreground service tied to a tracking
 * session. resolve() turns location off and makes two tracking requests, checking that only one
 * ResolutionActivity starts. It then runs that activity and hands the chosen result to the
 * activity it opened for result; each test checks what that answer leads to.
 */
package com.pushwoosh.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.location.LocationManager;

import com.pushwoosh.internal.event.EventBus;
import com.pushwoosh.location.foregroundservice.LocationForegroundService;
import com.pushwoosh.location.internal.event.LocationPermissionEvent;
import com.pushwoosh.location.internal.utils.ResolutionActivity;
import com.pushwoosh.location.manager.LocationComponents;
import com.pushwoosh.location.tracker.LocationTracking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ResolutionAndForegroundTest {
    /** Location is off: the tracker opens the resolution screen once; the user answers. */
    private static void resolve(int resultCode) throws Exception {
        TestHost.start(true, false);
        LocationComponents.init();
        LocationTracking tracking = LocationComponents.getLocationUpdater();
        tracking.requestTracking(false);
        // The repeated request must not open a second screen; the assertNull below checks that
        // nothing else was queued.
        tracking.requestTracking(false);
        Intent started = shadowOf(TestHost.app()).getNextStartedActivity();
        assertEquals(ResolutionActivity.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(TestHost.app()).getNextStartedActivity());

        // setup() drives the activity through its start lifecycle, during which it starts another
        // activity for result; that activity's intent is read back below.
        Activity activity = Robolectric.buildActivity(ResolutionActivity.class, started).setup().get();
        ShadowActivity screen = shadowOf(activity);
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, resultCode, null);
        // The activity finishes after the result arrives, whether OK or canceled.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aResolvedScreenStartsUpdates() throws Exception {
        resolve(Activity.RESULT_OK);
        assertEquals(1, shadowOf(TestHost.app().getSystemService(LocationManager.class))
                .getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
    }

    @Test
    public void aCanceledScreenReportsStopAndAPermissionEventLetsItShowAgain() throws Exception {
        resolve(Activity.RESULT_CANCELED);
        // A canceled answer leaves updates unstarted, so the fallback job is scheduled.
        assertEquals(1, TestHost.pendingJobs().size());

        // The permission event resets the show-once guard, so the next request opens the screen
        // again.
        EventBus.sendEvent(new LocationPermissionEvent());
        LocationComponents.getLocationUpdater().requestTracking(false);
        assertEquals(ResolutionActivity.class.getName(),
                shadowOf(TestHost.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSessionRunsTheForegroundServiceUntilTrackingStops() throws Exception {
        TestHost.start(true, true);
        LocationComponents.init();
        LocationComponents.getNearestZonesManager().startTracking();
        Intent started = shadowOf(TestHost.app()).getNextStartedService();
        assertEquals(LocationForegroundService.class.getName(), started.getComponent().getClassName());

        // create() alone puts the service in the foreground, with a notification titled with the
        // app label.
        LocationForegroundService service = Robolectric.buildService(LocationForegroundService.class, started).create().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertFalse(shadowOf(service).isForegroundStopped());
        assertEquals(TestHost.app().getApplicationInfo().loadLabel(TestHost.app().getPackageManager()),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE));

        // Stopping the session also stops the service.
        LocationComponents.getNearestZonesManager().stopTracking();
        assertEquals(LocationForegroundService.class.getName(),
                shadowOf(TestHost.app()).getNextStoppedService().getComponent().getClassName());
    }
}
