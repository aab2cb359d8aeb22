// Stand-in for the nearest-zone server: answers from the zones it was given.
package com.pushwoosh.internal.network.server;

import android.location.Location;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NearestZoneServer {
    private record Zone(String id, double lat, double lng, int range) {}

    private static final List<Zone> ZONES = new CopyOnWriteArrayList<>();
    private static final List<JSONObject> REQUESTS = new CopyOnWriteArrayList<>();

    public static void addZone(String id, double lat, double lng, int range) {
        ZONES.add(new Zone(id, lat, lng, range));
    }

    public static void clear() {
        ZONES.clear();
        REQUESTS.clear();
    }

    public static List<JSONObject> getRequests() {
        return List.copyOf(REQUESTS);
    }

    public static JSONObject handle(String method, JSONObject params) throws JSONException {
        REQUESTS.add(new JSONObject().put("method", method).put("params", new JSONObject(params.toString())));
        if (!"getNearestZone".equals(method)) {
            throw new JSONException("unknown method");
        }
        List<JSONObject> found = new ArrayList<>();
        if (!params.isNull("lat") && !params.isNull("lng")) {
            float[] d = new float[1];
            for (Zone z : ZONES) {
                Location.distanceBetween(params.getDouble("lat"), params.getDouble("lng"), z.lat(), z.lng(), d);
                found.add(new JSONObject().put("id", z.id()).put("lat", z.lat()).put("lng", z.lng())
                        .put("range", z.range()).put("distance", Math.round(d[0])));
            }
            found.sort(Comparator.comparingInt(o -> o.optInt("distance")));
        }
        // Only the nearest unless all are asked for.
        int count = params.optInt("more") == 1 ? found.size() : Math.min(1, found.size());
        return new JSONObject().put("geozones", new JSONArray(found.subList(0, count)));
    }
}
