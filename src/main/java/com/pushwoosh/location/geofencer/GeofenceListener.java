/*
 * GeofenceReceiver calls this with the ids just entered and the watched count left after removing
 * them.
 */
package com.pushwoosh.location.geofencer;

import java.util.List;

/**
 * Hears which zones the device reached and how many watched zones stay.
 */
public interface GeofenceListener {
    void onZonesChanged(List<String> ids, int zonesRemaining);
}
