/*
 * ZoneStorage implements it to refresh zones on each fix and skips null fixes.
 */
package com.pushwoosh.location.tracker;

import android.location.Location;

/**
 * Receives every location fix; the fix that onReady delivers may be null.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
