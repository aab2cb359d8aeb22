/*
 * Single-method callback for an optional location. NearestZoneSender passes one to
 * requestLastLocation and treats null as having no fix.
 */
package com.pushwoosh.location.tracker;

import android.location.Location;

import androidx.annotation.Nullable;

public interface LocationConsumer {
    void accept(@Nullable Location location);
}
