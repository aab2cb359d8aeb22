/*
 * Immutable zone parsed from one server JSON object with the keys id, lat, lng and range.
 * ZoneStorage keeps zones of this type, and GeofenceManager turns each into a circular geofence
 * with id as its request id.
 */
package com.pushwoosh.location.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A geo zone from the server: a circle of range metres around lat/lng.
 */
public class GeoZone {
    private final String id;
    private final double lat;
    private final double lng;
    private final int range;

    /**
     * Throws JSONException when any key is missing or cannot be converted. range is read as an
     * int, so a value such as 150.7 becomes 150.
     */
    public GeoZone(JSONObject json) throws JSONException {
        id = json.getString("id");
        lat = json.getDouble("lat");
        lng = json.getDouble("lng");
        range = json.getInt("range");
    }

    public String getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getRange() {
        return range;
    }
}
