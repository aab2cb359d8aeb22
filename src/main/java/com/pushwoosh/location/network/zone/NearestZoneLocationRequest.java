/*
 * Asks the server for geo zones near a given location and turns the geozones array of the reply
 * into GeoZone objects, keeping the server's order.
 */
package com.pushwoosh.location.network.zone;

import android.location.Location;

import androidx.annotation.NonNull;

import com.pushwoosh.internal.network.LoggableRequest;
import com.pushwoosh.internal.network.PushRequest;
import com.pushwoosh.location.data.GeoZone;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearestZoneLocationRequest extends PushRequest<List<GeoZone>> implements LoggableRequest {

    private Location location;

    /**
     * The location is stored unchecked; a null one fails with NullPointerException only when
     * buildParams runs.
     */
    public NearestZoneLocationRequest(Location currentLocation) {
        location = currentLocation;
    }

    @Override
    public String getMethod() {
        return "getNearestZone";
    }

    @Override
    protected void buildParams(JSONObject params) throws JSONException {
        // For a location at 52.52, 13.40 this sends lat 52.52, lng 13.4 and more 1.
        params.put("lat", location.getLatitude());
        params.put("lng", location.getLongitude());
        params.put("more", 1);
    }

    @Override
    public List<GeoZone> parseResponse(@NonNull JSONObject jsonObject) throws JSONException {
        List<GeoZone> nearestZones = new ArrayList<>();

        // getJSONArray throws JSONException when geozones is missing or not an array, so such a
        // reply reaches the caller as an error instead of an empty list.
        final JSONArray geoZones = jsonObject.getJSONArray("geozones");

        if (geoZones == null) {
            return nearestZones;
        }

        for (int i = 0; i < geoZones.length(); i++) {
            JSONObject geoZone = geoZones.getJSONObject(i);
            GeoZone zone = new GeoZone(geoZone);
            nearestZones.add(zone);
        }

        return nearestZones;
    }
}
