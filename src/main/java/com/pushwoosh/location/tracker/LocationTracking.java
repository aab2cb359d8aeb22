/*
 * Starts and stops location tracking, fetches the last known location and reports whether tracking
 * can work.
 */
package com.pushwoosh.location.tracker;

import java.util.concurrent.Executor;

public interface LocationTracking {
    void requestTracking(boolean highAccuracy);

    void requestLastLocation(LocationConsumer consumer);
    void requestLastLocation(Executor executor, LocationConsumer consumer);

    void stopTracking();
    boolean isTrackingAvailable();
}
