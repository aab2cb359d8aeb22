/*
 * Started-service form of the geo-zone run. It reads the force flag from the intent, asks
 * ZoneStorage to update the zones, and when the update's callback fires it stops this start and
 * schedules the next run. scheduleNextRun is shared with the job-service form, and it keeps the
 * chain going only while tracking is enabled.
 */
package com.pushwoosh.location.network;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.pushwoosh.location.config.LocationConfig;
import com.pushwoosh.location.manager.LocationComponents;
import com.pushwoosh.location.scheduler.ServiceScheduler;

/**
 * Geo-zone service run below API 21: updates the zones, stops, and schedules the next run.
 */
public class GeoLocationServiceApi16 extends Service {
    /**
     * The job-service form uses the same key in its extras.
     */
    static final String KEY_FORCE_UPDATE = "[GeoLocationServiceApi]KEY_FORCE_UPDATE";

    public static Intent createIntent(Context context, boolean force) {
        return createDefaultIntent(context).putExtra(KEY_FORCE_UPDATE, force);
    }

    /**
     * Without the extra, a run is forced.
     */
    public static Intent createDefaultIntent(Context context) {
        return new Intent(context, GeoLocationServiceApi16.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra forces the run; createIntent(context, false) makes it
        // unforced.
        boolean force = intent == null || intent.getBooleanExtra(KEY_FORCE_UPDATE, true);
        LocationComponents.getZoneStorage().updateZones(force, () -> {
            // stopSelf(startId) stops the service only if no newer start has arrived, so
            // overlapping starts keep running.
            stopSelf(startId);
            // The next run is queued only after this update has finished.
            scheduleNextRun(this);
        });
        // Not restarted after being killed; the next run comes from the scheduler.
        return START_NOT_STICKY;
    }

    static void scheduleNextRun(Context context) {
        // Once stopTracking has cleared the flag, no further run is scheduled and the chain ends.
        if (LocationConfig.isEnabled()) {
            new ServiceScheduler(context).scheduleNearestGeoZones(false);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
