/*
 * Gives the rest of the location code one place to schedule, run at once, cancel and restart the
 * geo-zone update. Each call goes to the shared Scheduler from SchedulerFactory with the Context
 * captured at construction. The last schedule time is kept only for the log line.
 */
package com.pushwoosh.location.scheduler;

import android.content.Context;

import com.pushwoosh.internal.utils.PWLog;
import com.pushwoosh.location.config.LocationConfig;

import java.util.concurrent.TimeUnit;

public class ServiceScheduler {
    private final Context context;
    private long lastScheduleTime;

    public ServiceScheduler(final Context context) {
        // Set at construction, so the first log line reports the seconds since this object was
        // made.
        this.lastScheduleTime = System.currentTimeMillis();
        this.context = context;
    }

    public void scheduleNearestGeoZones(boolean first) {
        PWLog.noise("PushwooshLocation", "[ServiceScheduler] scheduleNearestGeoZones " +
                TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastScheduleTime));
        lastScheduleTime = System.currentTimeMillis();

        Scheduler scheduler = SchedulerFactory.getInstance();
        // The first call uses the first-run delay and later calls use the regular one. Both are
        // passed as milliseconds.
        long delayMillis = first ? LocationConfig.FIRST_NEAREST_GEO_ZONES_DELAY : LocationConfig.NEAREST_GEO_ZONES_DELAY;
        scheduler.scheduleDelayed(context, delayMillis);
    }

    public void cancel() {
        PWLog.noise("PushwooshLocation", "[ServiceScheduler] cancel");

        Scheduler scheduler = SchedulerFactory.getInstance();
        scheduler.stop(context);
    }

    public void requestUpdateNearestGeoZones() {
        // Cancels first, so a pending delayed run is dropped or a running service stopped before
        // the immediate run starts.
        cancel();
        PWLog.noise("PushwooshLocation", "[ServiceScheduler] requestUpdateNearestGeoZones");

        Scheduler scheduler = SchedulerFactory.getInstance();
        scheduler.startImmediate(context);
    }

    public void restartIfEnabled() {
        // Does nothing while location is disabled in the config.
        if (LocationConfig.isEnabled()) {
            Scheduler scheduler = SchedulerFactory.getInstance();
            scheduler.startUpdates(context);
        }
    }

    public void onDeviceRebooted() {
        PWLog.noise("PushwooshLocation", "deviceRebooted");

        Scheduler scheduler = SchedulerFactory.getInstance();
        scheduler.restart(context);
    }
}
