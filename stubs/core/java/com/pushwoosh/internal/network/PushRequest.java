// Stand-in for the maker's core library: base server request.
package com.pushwoosh.internal.network;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PushRequest<T> {
    public abstract String getMethod();

    protected void buildParams(JSONObject params) throws JSONException {
    }

    public T parseResponse(@NonNull JSONObject response) throws JSONException {
        return null;
    }

    public JSONObject getParams() throws JSONException {
        JSONObject params = new JSONObject();
        buildParams(params);
        return params;
    }
}
