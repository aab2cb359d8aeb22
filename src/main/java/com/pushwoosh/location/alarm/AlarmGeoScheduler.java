/*
 * Starts, stops and schedules the GeoLocationServiceApi16 service under the GeoScheduler contract,
 * using AlarmManager for delayed runs and direct service calls otherwise. scheduleAlarm and
 * cancelAlarm each build an equal PendingIntent (same target class and request code 0), so the
 * cancel issued by stopGeoService removes an alarm set earlier. Every public method returns
 * without effect when the context is null.
 */
package com.pushwoosh.location.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.pushwoosh.internal.utils.PWLog;
import com.pushwoosh.internal.utils.PendingIntentUtils;
import com.pushwoosh.location.network.GeoLocationServiceApi16;

class AlarmGeoScheduler implements GeoScheduler {

    /**
     * Returns null for a null context; otherwise a service PendingIntent whose extra turns forced
     * update off, and FLAG_UPDATE_CURRENT makes repeat calls reuse one PendingIntent with
     * refreshed extras.
     */
    @Nullable
    private PendingIntent getAlarmPendingIntent(@Nullable Context context) {
        if (null == context) {
            return null;
        }

        Intent geoLocationServiceIntent = new Intent(context, GeoLocationServiceApi16.class);
        geoLocationServiceIntent.putExtra("[GeoLocationServiceApi]KEY_FORCE_UPDATE", false);

        return PendingIntent.getService(context,
                                        0,
                                        geoLocationServiceIntent,
                                        PendingIntentUtils.addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private void cancelAlarm(@Nullable Context context) {
        if (null == context) {
            return;
        }

        PendingIntent alarmIntent = getAlarmPendingIntent(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            // AlarmManager matches alarms by PendingIntent equality, which ignores extras, so this
            // removes the alarm, if any, set by scheduleAlarm.
            alarmManager.cancel(alarmIntent);
        }
    }

    @Override
    public void scheduleAlarm(@Nullable Context context, long delay) {
        if (null == context) {
            return;
        }

        PendingIntent alarmIntent = getAlarmPendingIntent(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            try {
                // RTC counts in wall-clock milliseconds and does not wake a sleeping device;
                // setting again with the same PendingIntent replaces the earlier alarm, so a delay
                // of 60000 fires about one minute after the latest call.
                alarmManager.set(AlarmManager.RTC,
                                 System.currentTimeMillis() + delay,
                                 alarmIntent);
            } catch (SecurityException e) {
                PWLog.error("Too many alarms. Please clear all local alarm to continue use AlarmManager. Geo zones alarm skipped");
            }
        }
    }

    @Override
    public void startGeoService(@Nullable Context context) {
        if (null == context) {
            return;
        }

        Intent intent = GeoLocationServiceApi16.createIntent(context, true);
        context.startService(intent);
    }

    @Override
    public void stopGeoService(@Nullable Context context) {
        if (null == context) {
            return;
        }

        Intent intent = new Intent(context, GeoLocationServiceApi16.class);
        context.stopService(intent);
        cancelAlarm(context);
    }

    @Override
    public void restartGeoService(@Nullable Context context) {
        // Restarting is just another start; nothing is stopped first.
        startGeoService(context);
    }

    @Override
    public void startGeoServiceForcedUpdate(@Nullable Context context) {
        if (null == context) {
            return;
        }

        Intent intent = GeoLocationServiceApi16.createDefaultIntent(context);
        context.startService(intent);
    }
}
