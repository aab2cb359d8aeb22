/*
 * Shares the getNearestZone method with NearestZoneLocationRequest but declares Void as its result
 * type.
 */
package com.pushwoosh.location.network.zone;

import com.pushwoosh.internal.network.LoggableRequest;
import com.pushwoosh.internal.network.PushRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests the nearest zone without sending coordinates.
 */
public class NearestZoneFallbackRequest extends PushRequest<Void> implements LoggableRequest {

    public NearestZoneFallbackRequest() {
    }

    @Override
    public String getMethod() {
        return "getNearestZone";
    }

    @Override
    protected void buildParams(JSONObject params) throws JSONException {
        // when the coordinates are unknown, use null;
        params.put("lat", JSONObject.NULL);
        // Both keys are sent as explicit JSON null rather than left out, and more carries the same
        // value the located request sends.
        params.put("lng", JSONObject.NULL);
        params.put("more", 1);
    }
}
