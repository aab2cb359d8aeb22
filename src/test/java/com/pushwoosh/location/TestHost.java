/*
 * Plays the host app for the location tests and resets process-wide state between them.
 * newProcess() re-initializes the platform module and clears or refreshes every LocationComponents
 * static. It also drops the scheduler and foreground-service singletons, both listener maps and
 * the registered geofences. start() wraps it with the permission and location settings; the other
 * helpers feed fixes, run jobs, and read back stored zones, request counts and geofences.
 */
package com.pushwoosh.location;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.GeofencingClient;
import com.pushwoosh.internal.event.EventBus;
import com.pushwoosh.internal.network.server.NearestZoneServer;
import com.pushwoosh.internal.platform.AndroidPlatformModule;
import com.pushwoosh.location.data.GeoZone;
import com.pushwoosh.location.foregroundservice.ForegroundServiceHolder;
import com.pushwoosh.location.manager.LocationComponents;
import com.pushwoosh.location.network.GeoLocationServiceApi21;
import com.pushwoosh.location.storage.GeoZoneStorage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Plays the host app in tests, and resets the process-wide state that outlives one test.
 */
final class TestHost {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A new process: the statics are rebuilt on this test's application; preferences stay.
     */
    static void newProcess() throws Exception {
        // This runs first, so refresh() below picks up the prefs provider for this test's
        // application.
        AndroidPlatformModule.init(app());
        for (Field field : LocationComponents.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            Object value = field.get(null);
            // Non-final statics are cleared. A final one cannot be reassigned, so unless it is a
            // bare Object, its instance fields are overwritten from a new instance.
            if (!Modifier.isFinal(field.getModifiers())) {
                field.set(null, null);
            } else if (value.getClass() != Object.class) {
                refresh(value);
            }
        }
        ReflectionHelpers.setStaticField(Class.forName("com.pushwoosh.location.scheduler.SchedulerFactory"), "instance", null);
        ReflectionHelpers.setStaticField(ForegroundServiceHolder.class, "instance", null);
        // Both listener maps are emptied so subscriptions from earlier tests receive nothing here.
        for (Class<?> owner : new Class<?>[]{EventBus.class, FusedLocationProviderClient.class}) {
            ((Map<?, ?>) ReflectionHelpers.getStaticField(owner, "LISTENERS")).clear();
        }
        geofences().clear();
    }

    /** Copies the fields of a new object, built on this test's application, into a kept one. */
    private static void refresh(Object kept) throws Exception {
        // Expects the first declared constructor to take no arguments or exactly one: the
        // application when that parameter is a Context, the prefs provider otherwise. With more
        // parameters, newInstance throws.
        Constructor<?> constructor = kept.getClass().getDeclaredConstructors()[0];
        constructor.setAccessible(true);
        Class<?>[] types = constructor.getParameterTypes();
        Object fresh = constructor.newInstance(types.length == 0 ? new Object[0]
                : new Object[]{types[0] == Context.class ? app() : AndroidPlatformModule.getPrefsProvider()});
        // Every instance field is copied, final ones included. The kept object stays the same
        // instance for whatever holds it, while its state matches the fresh one.
        for (Field field : kept.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(kept, field.get(fresh));
            }
        }
    }

    static void start(boolean permission, boolean locationOn) throws Exception {
        NearestZoneServer.clear();
        // The server is cleared before the rebuild, so requests() counts only this test's
        // requests.
        newProcess();
        if (permission) {
            shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        setLocationOn(locationOn);
    }

    /** Two zones on the server; tracking started with permission, location on and a fix near one. */
    static void trackNearTwoZones() throws Exception {
        start(true, true);
        NearestZoneServer.addZone("near", 52.52, 13.40, 100);
        NearestZoneServer.addZone("far", 48.14, 11.58, 100);
        LocationComponents.init();
        LocationComponents.getNearestZonesManager().startTracking();
        // The fix comes after startTracking so a listener is registered to receive it; fix() idles
        // the main looper, so zones are fetched and geofenced before this returns.
        fix(LocationManager.NETWORK_PROVIDER, 52.521, 13.401);
    }

    static void setLocationOn(boolean on) {
        LocationManager manager = app().getSystemService(LocationManager.class);
        // The global location switch and both the GPS and network providers follow the flag.
        shadowOf(manager).setLocationEnabled(on);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    static Location fix(String provider, double lat, double lng) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        // The fix has 10 m accuracy and carries both the current wall-clock time and the
        // elapsed-realtime time, so an age computed from either clock is near zero.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(location);
        // Runs callbacks posted to the main looper, so listeners have handled the fix before this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return location;
    }

    static List<JobInfo> pendingJobs() {
        return app().getSystemService(JobScheduler.class).getAllPendingJobs();
    }

    /** Runs the pending job as the system would, and says whether it finished. */
    static boolean runJob(JobInfo job) throws Exception {
        // JobParameters is created through Unsafe.allocateInstance without running a constructor,
        // so every field other than jobId and extras keeps its default zero or null.
        Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Object unsafe = theUnsafe.get(null);
        JobParameters params = (JobParameters) unsafe.getClass().getMethod("allocateInstance", Class.class)
                .invoke(unsafe, JobParameters.class);
        ReflectionHelpers.setField(params, "jobId", job.getId());
        ReflectionHelpers.setField(params, "extras", job.getExtras());
        GeoLocationServiceApi21 service = Robolectric.setupService(GeoLocationServiceApi21.class);
        service.onStartJob(params);
        // True only if the service called jobFinished.
        return shadowOf(service).getIsJobFinished();
    }

    static List<String> ids(Collection<?> zones) {
        List<String> ids = new ArrayList<>();
        for (Object zone : zones) {
            ids.add(((GeoZone) zone).getId());
        }
        return ids;
    }

    static List<String> storedIds() {
        // A new GeoZoneStorage reads the persisted zones, not a copy held in memory by the running
        // components.
        return ids(new GeoZoneStorage(AndroidPlatformModule.getPrefsProvider()).getGeoZones());
    }

    static int requests() {
        return NearestZoneServer.getRequests().size();
    }

    static Map<String, ?> geofences() {
        // Registered geofences keyed by request id, as GeofenceTest reads them with get("near")
        // and keySet().
        return ReflectionHelpers.getStaticField(GeofencingClient.class, "GEOFENCES");
    }
}
