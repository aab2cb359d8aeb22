/*
 * Lets callers start, delay, restart and stop geo-zone updates without knowing the platform
 * mechanism.
 */
package com.pushwoosh.location.scheduler;

import android.content.Context;

interface Scheduler {
    void scheduleDelayed(Context context, long delay);
    void startImmediate(Context context);
    void stop(Context context);
    void restart(Context context);
    void startUpdates(Context context);
}
