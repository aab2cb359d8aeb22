/*
 * Checks ServiceScheduler's nearest-zones runs: the delay and extras each job carries, what a run
 * fetches and stores, and how forcing, cancel and restart act on pending work. It also covers the
 * AlarmManager path taken below SDK 21, and a started run that sends nothing inside the cache
 * lifetime. scheduler() sets up permission, location, two server zones, the tracking-enabled
 * setting and a fix before building the scheduler.
 */
package com.pushwoosh.location;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.location.LocationManager;
import android.os.Build;

import com.pushwoosh.internal.network.server.NearestZoneServer;
import com.pushwoosh.location.config.LocationConfig;
import com.pushwoosh.location.manager.LocationComponents;
import com.pushwoosh.location.network.GeoLocationServiceApi16;
import com.pushwoosh.location.scheduler.ServiceScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ServiceSchedulingTest {
    /**
     * Extras key read from each scheduled job: 1 marks a forced update, 0 an ordinary one.
     */
    private static final String KEY_FORCE = "[GeoLocationServiceApi]KEY_FORCE_UPDATE";

    private static ServiceScheduler scheduler() throws Exception {
        TestHost.start(true, true);
        NearestZoneServer.addZone("near", 52.52, 13.40, 100);
        NearestZoneServer.addZone("far", 48.14, 11.58, 100);
        // The tracking-enabled setting goes through the settings manager; one test later turns it
        // off to check restartIfEnabled.
        LocationComponents.getSettingsManager().getTrackingEnabled().set(true);
        TestHost.fix(LocationManager.NETWORK_PROVIDER, 52.521, 13.401);
        return new ServiceScheduler(TestHost.app());
    }

    @Test
    public void aScheduledRunFetchesZonesAndSchedulesTheNext() throws Exception {
        // Passing true selects the first-run delay; after a run, the next job uses
        // NEAREST_GEO_ZONES_DELAY.
        scheduler().scheduleNearestGeoZones(true);
        JobInfo first = TestHost.pendingJobs().get(0);
        assertEquals(LocationConfig.FIRST_NEAREST_GEO_ZONES_DELAY, first.getMinLatencyMillis());
        assertTrue(first.isPersisted());
        assertEquals(0, first.getExtras().getInt(KEY_FORCE));

        // The run stores both zones, nearest first, and reports finishing.
        assertTrue(TestHost.runJob(first));
        assertEquals(asList("near", "far"), TestHost.storedIds());
        assertEquals(LocationConfig.NEAREST_GEO_ZONES_DELAY, TestHost.pendingJobs().get(0).getMinLatencyMillis());
    }

    @Test
    public void forcedRunsCancelAndRestartBranches() throws Exception {
        ServiceScheduler scheduler = scheduler();
        scheduler.scheduleNearestGeoZones(false);
        // Requesting an update replaces the pending job instead of adding one, and marks it
        // forced.
        scheduler.requestUpdateNearestGeoZones();
        assertEquals(1, TestHost.pendingJobs().size());
        assertEquals(1, TestHost.pendingJobs().get(0).getExtras().getInt(KEY_FORCE));

        scheduler.cancel();
        assertTrue(TestHost.pendingJobs().isEmpty());
        LocationComponents.getSettingsManager().getTrackingEnabled().set(false);
        // With tracking disabled, restartIfEnabled schedules nothing.
        scheduler.restartIfEnabled();
        assertTrue(TestHost.pendingJobs().isEmpty());
    }

    @Test
    public void belowApi21AnAlarmStartsTheService() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to 19 so the scheduler takes its alarm path; the finally block restores
        // the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            ServiceScheduler scheduler = scheduler();
            scheduler.scheduleNearestGeoZones(true);
            ShadowAlarmManager alarms = shadowOf(TestHost.app().getSystemService(AlarmManager.class));
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            // Below 21, the work is an RTC alarm whose PendingIntent starts
            // GeoLocationServiceApi16.
            assertEquals(AlarmManager.RTC, alarm.getType());
            assertEquals(GeoLocationServiceApi16.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

            scheduler.cancel();
            assertTrue(alarms.getScheduledAlarms().isEmpty());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            // Rebuilds the statics so nothing created while SDK_INT read 19 carries into later
            // tests.
            TestHost.newProcess();
        }
    }

    @Test
    public void aStartedRunInsideTheCacheLifetimeSendsNothing() throws Exception {
        scheduler();
        LocationComponents.getZoneStorage().updateZones(true, null);
        GeoLocationServiceApi16 service = Robolectric.buildService(GeoLocationServiceApi16.class,
                GeoLocationServiceApi16.createIntent(TestHost.app(), false)).create().startCommand(0, 1).get();

        // Only the forced update above reached the server; the service stops itself and still
        // schedules the next run with the regular delay.
        assertEquals(1, TestHost.requests());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(LocationConfig.NEAREST_GEO_ZONES_DELAY, TestHost.pendingJobs().get(0).getMinLatencyMillis());
    }
}
