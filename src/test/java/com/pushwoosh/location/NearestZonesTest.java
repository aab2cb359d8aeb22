/*
 * Covers the nearest-zones fetch in ZoneStorage.updateZones against NearestZoneServer, which
 * records each request body. The tests check which location is sent, how a recent result holds
 * back unforced updates, and the fallback request when there is no location. They also check
 * response parsing and the ten-zone limit on what is stored.
 */
package com.pushwoosh.location;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationManager;

import com.pushwoosh.internal.network.server.NearestZoneServer;
import com.pushwoosh.location.manager.LocationComponents;
import com.pushwoosh.location.network.zone.NearestZoneLocationRequest;
import com.pushwoosh.location.zones.ZoneStorage;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NearestZonesTest {
    /**
     * Params of the latest recorded request; if nothing was sent, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static JSONObject lastParams() throws JSONException {
        List<JSONObject> requests = NearestZoneServer.getRequests();
        return requests.get(requests.size() - 1).getJSONObject("params");
    }

    @Test
    public void zonesNearTheDeviceAreCachedAndStored() throws Exception {
        TestHost.start(true, true);
        NearestZoneServer.addZone("far", 48.14, 11.58, 300);
        NearestZoneServer.addZone("near", 52.52, 13.40, 100);
        LocationComponents.init();
        TestHost.fix(LocationManager.NETWORK_PROVIDER, 52.521, 13.401);
        boolean[] done = {false};
        // The callback has already run when updateZones returns, so here the whole fetch completes
        // synchronously.
        LocationComponents.getZoneStorage().updateZones(false, () -> done[0] = true);

        assertTrue(done[0]);
        assertEquals(52.521, lastParams().getDouble("lat"), 1e-9);
        // Far was added to the server first, yet near is stored first. The stored order follows
        // distance from the fix (about 0.13 km against hundreds of km), not the order of
        // insertion.
        assertEquals(asList("near", "far"), TestHost.storedIds());
    }

    @Test
    public void theCacheHoldsBackUpdatesThatAreNotForced() throws Exception {
        TestHost.start(true, true);
        NearestZoneServer.addZone("near", 52.52, 13.40, 100);
        LocationComponents.init();
        TestHost.fix(LocationManager.NETWORK_PROVIDER, 52.521, 13.401);
        ZoneStorage storage = LocationComponents.getZoneStorage();
        // The second unforced call finds the first result still cached and sends nothing; a forced
        // call skips the cache.
        storage.updateZones(false, null);
        storage.updateZones(false, null);
        assertEquals(1, TestHost.requests());

        storage.updateZones(true, null);
        assertEquals(2, TestHost.requests());
    }

    @Test
    public void withoutALocationTheFallbackRequestGoesOut() throws Exception {
        TestHost.start(false, true);
        NearestZoneServer.addZone("near", 52.52, 13.40, 100);
        LocationComponents.init();
        LocationComponents.getZoneStorage().updateZones(true, null);

        JSONObject params = lastParams();
        // Without permission there is no fix, so lat and lng go out as JSON null with more set to
        // 1, and the returned zone is not stored.
        assertTrue(params.isNull("lat") && params.isNull("lng"));
        assertEquals(1, params.getInt("more"));
        assertTrue(TestHost.storedIds().isEmpty());
    }

    @Test
    public void malformedResponsesThrow() {
        NearestZoneLocationRequest request = new NearestZoneLocationRequest(new Location("gps"));
        // A response without geozones, or with a geozones entry that is not an object, is rejected
        // with JSONException.
        assertThrows(JSONException.class, () -> request.parseResponse(new JSONObject("{}")));
        assertThrows(JSONException.class, () -> request.parseResponse(new JSONObject("{\"geozones\":[1]}")));
    }

    @Test
    public void atMostTenZonesAreKept() throws Exception {
        TestHost.start(true, true);
        for (int i = 0; i < 12; i++) {
            // Twelve zones spaced 0.01 degrees of latitude apart (about 1.1 km each), starting at
            // the fix point, so z0 is the nearest.
            NearestZoneServer.addZone("z" + i, 52.52 + i * 0.01, 13.40, 100);
        }
        LocationComponents.init();
        TestHost.fix(LocationManager.NETWORK_PROVIDER, 52.52, 13.40);
        LocationComponents.getZoneStorage().updateZones(true, null);

        List<String> stored = TestHost.storedIds();
        assertEquals(10, stored.size());
        assertEquals("z0", stored.get(0));
    }
}
