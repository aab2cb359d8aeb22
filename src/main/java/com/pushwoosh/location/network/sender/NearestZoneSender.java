/*
 * Fetches the nearest zones for ZoneStorage. Unless forced, it answers from the cache; otherwise
 * it requests the last known location and sends either a location request or a fallback request.
 * Every path calls the callback once. Only a successful location request passes a list and
 * refreshes the cache; every other path passes null, and ZoneStorage then keeps what it has.
 */
package com.pushwoosh.location.network.sender;

import android.location.Location;

import androidx.annotation.Nullable;

import com.pushwoosh.internal.network.RequestManager;
import com.pushwoosh.internal.utils.PWLog;
import com.pushwoosh.location.data.GeoZone;
import com.pushwoosh.location.network.zone.NearestZoneFallbackRequest;
import com.pushwoosh.location.network.zone.NearestZoneLocationRequest;
import com.pushwoosh.location.storage.GeoZoneCache;
import com.pushwoosh.location.tracker.LocationTracking;

import java.util.List;

/**
 * Asks the server for the zones nearest to the device's last location and caches them.
 */
public class NearestZoneSender {
    public interface Callback {
        /**
         * @param zones the zones that came back, or null when there is nothing new
         */
        void onZones(@Nullable List<GeoZone> zones);
    }

    private final GeoZoneCache cache;
    @Nullable
    private final LocationTracking locationTracking;

    public NearestZoneSender(GeoZoneCache cache, @Nullable LocationTracking locationTracking) {
        this.cache = cache;
        this.locationTracking = locationTracking;
    }

    public void send(boolean force, Callback callback) {
        // Not forced, a fresh cache means the zones are known already.
        if (!force && cache.getZones() != null) {
            callback.onZones(null);
            return;
        }
        if (locationTracking == null) {
            sendFallback(callback);
            return;
        }
        locationTracking.requestLastLocation(location -> {
            // With no known location the fallback request is sent instead.
            if (location == null) {
                sendFallback(callback);
            } else {
                sendLocation(location, callback);
            }
        });
    }

    private void sendLocation(Location location, Callback callback) {
        RequestManager.sendRequest(new NearestZoneLocationRequest(location), (zones, error) -> {
            // On failure the cache is left as it was.
            if (error != null || zones == null) {
                PWLog.error("Location", "[NearestZoneSender] getNearestZone failed: " + error);
                callback.onZones(null);
                return;
            }
            // The cache is filled before the callback, so a later unforced send finds it.
            cache.setZones(zones);
            callback.onZones(zones);
        });
    }

    private void sendFallback(Callback callback) {
        // The fallback's result is ignored and the callback always gets null.
        RequestManager.sendRequest(new NearestZoneFallbackRequest(), (result, error) -> callback.onZones(null));
    }
}
