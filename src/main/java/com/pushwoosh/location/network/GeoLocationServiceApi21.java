/*
 * JobScheduler form of the geo-zone run. It reads the force flag from the job's extras, updates
 * the zones through ZoneStorage, and finishes the job from the update's callback before queuing
 * the next run through the shared scheduleNextRun.
 */
package com.pushwoosh.location.network;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;

import com.pushwoosh.location.manager.LocationComponents;

/**
 * Geo-zone job from API 21: updates the zones, finishes, and schedules the next run.
 */
public class GeoLocationServiceApi21 extends JobService {
    public static PersistableBundle createExtras(boolean force) {
        PersistableBundle extras = createDefaultExtras();
        // PersistableBundle.putBoolean needs API 22.
        extras.putInt(GeoLocationServiceApi16.KEY_FORCE_UPDATE, force ? 1 : 0);
        return extras;
    }

    /**
     * Without the extra, a run is forced.
     */
    public static PersistableBundle createDefaultExtras() {
        return new PersistableBundle();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // A missing key defaults to 1, so the run is forced.
        boolean force = params.getExtras().getInt(GeoLocationServiceApi16.KEY_FORCE_UPDATE, 1) != 0;
        LocationComponents.getZoneStorage().updateZones(force, () -> {
            // false tells the scheduler not to retry; the follow-up run comes from scheduleNextRun
            // instead.
            jobFinished(params, false);
            GeoLocationServiceApi16.scheduleNextRun(this);
        });
        // true keeps the job alive until the asynchronous update calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // A job stopped by the system is not rescheduled.
        return false;
    }
}
