/*
 * Runs the periodic geo-zone update through AlarmManager and a started service. scheduleDelayed
 * sets a one-shot wall-clock alarm that later fires the service, while startImmediate, restart and
 * startUpdates start the service at once. stop both stops a running service and cancels the
 * pending alarm. Every alarm goes through the PendingIntent built by createPendingIntent, so a
 * newly built one matches the alarm set earlier.
 */
package com.pushwoosh.location.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pushwoosh.internal.utils.PWLog;
import com.pushwoosh.internal.utils.PendingIntentUtils;
import com.pushwoosh.location.network.GeoLocationServiceApi16;

class AlarmScheduler implements Scheduler {
    /**
     * Uses request code 0 and the same service component on every call, so each result matches the
     * same PendingIntent. FLAG_UPDATE_CURRENT refreshes its extras rather than creating a second
     * one. Returns null when there is no context.
     */
    private PendingIntent createPendingIntent(Context context) {
        if (context == null) {
            return null;
        }
        Intent service = new Intent(context, GeoLocationServiceApi16.class);
        service.putExtra("[GeoLocationServiceApi]KEY_FORCE_UPDATE", false);
        return PendingIntent.getService(context, 0, service, PendingIntentUtils.addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private void cancelAlarm(Context context) {
        if (context == null) {
            return;
        }
        // A freshly built PendingIntent is enough to cancel the alarm, because PendingIntents are
        // matched by their intent and request code, not by object identity.
        PendingIntent alarmPendingIntent = createPendingIntent(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(alarmPendingIntent);
        }
    }

    @Override
    public void scheduleDelayed(Context context, long delay) {
        if (context == null) {
            return;
        }
        PendingIntent alarmPendingIntent = createPendingIntent(context);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            try {
                // RTC counts in wall-clock time and does not wake a sleeping device. The delay is
                // in milliseconds: a 60000 delay fires about one minute from now. Setting an alarm
                // with a matching PendingIntent replaces the earlier alarm.
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delay, alarmPendingIntent);
            } catch (SecurityException e) {
                PWLog.error("Too many alarms. Please clear all local alarm to continue use AlarmManager. Geo zones alarm skipped");
            }
        }
    }

    @Override
    public void startImmediate(Context context) {
        if (context != null) {
            context.startService(GeoLocationServiceApi16.createIntent(context, true));
        }
    }

    @Override
    public void stop(Context context) {
        if (context == null) {
            return;
        }

        // Stops an already running service first, then cancels the alarm so it cannot start the
        // service again later.
        Intent geoServiceIntent = new Intent(context, GeoLocationServiceApi16.class);
        context.stopService(geoServiceIntent);

        cancelAlarm(context);
    }

    @Override
    public void restart(Context context) {
        startImmediate(context);
    }

    @Override
    public void startUpdates(Context context) {
        if (context != null) {
            context.startService(GeoLocationServiceApi16.createDefaultIntent(context));
        }
    }
}
