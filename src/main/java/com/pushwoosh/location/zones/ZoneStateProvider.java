/*
 * NearestZonesManager answers it; ZoneStorage checks it before acting on fixes or reached zones.
 */
package com.pushwoosh.location.zones;

/**
 * Says whether zone tracking may act now.
 */
public interface ZoneStateProvider {
    boolean isReady();
}
