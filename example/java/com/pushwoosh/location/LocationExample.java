/*
 * Drives the module end to end under Robolectric the way a host app would, printing each visible
 * effect instead of asserting it. It starts tracking and shows whether a foreground service was
 * launched. It then feeds a location fix and shows the stored zones and geofences. It runs one
 * scheduled geo-zone job and shows the follow-up job, delivers an entered-zone broadcast, and
 * finally stops tracking to show what is cancelled and stopped.
 */
package com.pushwoosh.location;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.pushwoosh.internal.network.server.NearestZoneServer;
import com.pushwoosh.location.geofencer.GeofenceReceiver;
import com.pushwoosh.location.manager.LocationComponents;
import com.pushwoosh.location.scheduler.ServiceScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host app around the module under Robolectric and prints what the module does.
 * Run it with: mvn -q test -Dtest=LocationExample
 */
@RunWith(RobolectricTestRunner.class)
public class LocationExample {
    @Test
    public void run() throws Exception {
        // The host hands the core its context, grants permission and turns location on.
        TestHost.start(true, true);
        // The fix sent below, 52.5210,13.4040, is roughly 130 m from the office coordinates, so it
        // lies inside the office radius of 150.
        NearestZoneServer.addZone("office", 52.5200, 13.4050, 150);
        NearestZoneServer.addZone("station", 52.5251, 13.3694, 200);
        NearestZoneServer.addZone("airport", 52.3667, 13.5033, 1000);

        // init runs before any LocationComponents getter is used here.
        LocationComponents.init();
        LocationComponents.getNearestZonesManager().startTracking();
        // Prints null when starting tracking launched no service.
        Intent service = shadowOf(TestHost.app()).getNextStartedService();
        System.out.println("tracking started; foreground service: " + (service == null ? null : service.getComponent().getShortClassName()));

        // With tracking on and permission granted, a fix that reaches
        // ZoneStorage.onLocationChanged triggers an unforced zone update, so the next print shows
        // whatever that produced.
        TestHost.fix(LocationManager.NETWORK_PROVIDER, 52.5210, 13.4040);
        System.out.println("fix at 52.5210,13.4040; zones stored: " + TestHost.storedIds() + "; geofences: " + TestHost.geofences().keySet());

        new ServiceScheduler(TestHost.app()).requestUpdateNearestGeoZones();
        // The pending job is run first. The job then calls scheduleNextRun, so the latency read
        // afterwards belongs to the newly queued job. It is converted from milliseconds to whole
        // minutes by integer division.
        System.out.println("pending jobs: " + TestHost.pendingJobs().size() + "; job finished: " + TestHost.runJob(TestHost.pendingJobs().get(0))
                + "; next run in " + TestHost.pendingJobs().get(0).getMinLatencyMillis() / 60000 + " min");

        ArrayList<String> reached = new ArrayList<>(List.of("office"));
        // GeofencingEvent.fromIntent in the receiver reads back exactly these transition and id
        // extras.
        new GeofenceReceiver().onReceive(TestHost.app(), new Intent(GeofenceReceiver.getAction(TestHost.app()))
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, reached));
        System.out.println("entered " + reached + "; zones stored: " + TestHost.storedIds() + "; geofences: " + TestHost.geofences().keySet());

        LocationComponents.getNearestZonesManager().stopTracking();
        // Prints null when no service was stopped.
        Intent stopped = shadowOf(TestHost.app()).getNextStoppedService();
        System.out.println("tracking stopped; pending jobs: " + TestHost.pendingJobs().size()
                + "; stopped service: " + (stopped == null ? null : stopped.getComponent().getShortClassName()));
    }
}
