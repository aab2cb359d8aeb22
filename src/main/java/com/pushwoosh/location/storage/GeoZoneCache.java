/*
 * Keeps the latest geo-zone list in memory and hands it out only while it is non-empty and younger
 * than the configured cache lifetime.
 */
package com.pushwoosh.location.storage;

import com.pushwoosh.location.config.LocationConfig;

import java.util.ArrayList;
import java.util.List;

public class GeoZoneCache {
    private List zones = new ArrayList();
    private long lastUpdateTime;

    public void setZones(List zones) {
        this.zones.clear();
        this.zones.addAll(zones);
        lastUpdateTime = System.currentTimeMillis();
    }

    public List getZones() {
        if (System.currentTimeMillis() - lastUpdateTime < LocationConfig.GEO_ZONES_CACHE_LIFETIME && !zones.isEmpty()) {
            // Returns the internal list itself, so a caller's changes reach the cache.
            return zones;
        }
        // Null means the cache is stale or empty, and the caller has to fetch the zones again.
        return null;
    }
}
