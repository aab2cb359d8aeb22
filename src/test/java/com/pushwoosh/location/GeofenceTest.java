/*
 * Tests geofence handling end to end. Zones are fetched and registered as geofences, then enter
 * transitions are fed straight into GeofenceReceiver.onReceive instead of being broadcast. The
 * first test follows a reached zone out of storage and out of the registered geofences while
 * counting server requests. The second shows that without location permission, setZones registers
 * nothing.
 */
package com.pushwoosh.location;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.pushwoosh.location.data.GeoZone;
import com.pushwoosh.location.geofencer.GeofenceReceiver;
import com.pushwoosh.location.manager.LocationComponents;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {
    /**
     * Builds the intent a registered PendingIntent would carry: the receiver's action, an enter
     * transition and a one-element id list, which has to be an ArrayList for
     * putStringArrayListExtra.
     */
    private static void enter(String id) {
        Intent transition = new Intent(GeofenceReceiver.getAction(TestHost.app()))
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, new ArrayList<>(singletonList(id)));
        new GeofenceReceiver().onReceive(TestHost.app(), transition);
    }

    @Test
    public void zonesAreWatchedAndAReachedZoneLeaves() throws Exception {
        TestHost.trackNearTwoZones();

        assertEquals(2, TestHost.geofences().size());
        // Each registered geofence keeps its PendingIntent in a field named pendingIntent; its
        // saved intent targets GeofenceReceiver with the same action enter() uses, so the intents
        // built here match what the registration sends.
        PendingIntent pendingIntent = ReflectionHelpers.getField(TestHost.geofences().get("near"), "pendingIntent");
        Intent sent = shadowOf(pendingIntent).getSavedIntent();
        assertEquals(GeofenceReceiver.class.getName(), sent.getComponent().getClassName());
        assertEquals(GeofenceReceiver.getAction(TestHost.app()), sent.getAction());

        int requests = TestHost.requests();
        enter("near");
        assertEquals(asList("far"), TestHost.storedIds());
        assertEquals(asList("far"), new ArrayList<>(TestHost.geofences().keySet()));
        // Reaching one of two zones only drops that zone; while another zone remains, no new
        // request is sent.
        assertEquals(requests, TestHost.requests());

        enter("far");
        // Once the last zone is reached, exactly one new nearest-zones request goes out.
        assertEquals(requests + 1, TestHost.requests());
    }

    @Test
    public void withoutPermissionNothingIsWatched() throws Exception {
        TestHost.start(false, true);
        GeoZone zone = new GeoZone(new JSONObject("{\"id\":\"a\",\"lat\":1,\"lng\":2,\"range\":100}"));
        LocationComponents.getGeofenceManager().setZones(singletonList(zone));

        assertTrue(TestHost.geofences().isEmpty());
    }
}
