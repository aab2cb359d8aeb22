/*
 * Fallback that LocationTrackerImpl starts when live updates stop, and stops when they start.
 */
package com.pushwoosh.location.tracker;

public interface TrackingScheduler {
    void start();
    void stop();
}
