/*
 * Lists the ways callers launch, delay, stop, restart or force a run of the geo-zone service.
 * Every method accepts a null Context, so an implementation must tolerate one.
 */
package com.pushwoosh.location.alarm;

import android.content.Context;

import androidx.annotation.Nullable;

/**
 * Launches, delays or cancels runs of the geo-zone location service.
 */
interface GeoScheduler {
    void scheduleAlarm(@Nullable Context context, long delay);
    void startGeoService(@Nullable Context context);
    void stopGeoService(@Nullable Context context);
    void restartGeoService(@Nullable Context context);
    void startGeoServiceForcedUpdate(@Nullable Context context);
}
