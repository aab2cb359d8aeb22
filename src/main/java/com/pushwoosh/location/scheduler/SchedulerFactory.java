/*
 * Builds one shared Scheduler on first use, choosing it by API level. The volatile field and the
 * second null check inside the lock keep concurrent first calls from creating two instances.
 */
package com.pushwoosh.location.scheduler;

import android.os.Build;

abstract class SchedulerFactory {
    private static volatile Scheduler instance;

    static Scheduler getInstance() {
        if (instance == null) {
            synchronized (SchedulerFactory.class) {
                if (instance == null) {
                    instance = createScheduler();
                }
            }
        }
        return instance;
    }

    private static Scheduler createScheduler() {
        // Below API 21 (Lollipop) JobScheduler is not available, so the alarm-based scheduler is
        // used there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return new AlarmScheduler();
        } else {
            return new JobSchedulerScheduler();
        }
    }
}
