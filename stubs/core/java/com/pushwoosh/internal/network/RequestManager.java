// Stand-in for the maker's core library: sends requests to the server stand-in.
package com.pushwoosh.internal.network;

import com.pushwoosh.internal.network.server.NearestZoneServer;

public final class RequestManager {
    // Synchronous, on the calling thread.
    public static <T> void sendRequest(PushRequest<T> request, RequestCallback<T> callback) {
        T result;
        try {
            result = request.parseResponse(NearestZoneServer.handle(request.getMethod(), request.getParams()));
        } catch (Exception e) {
            callback.onResult(null, e);
            return;
        }
        callback.onResult(result, null);
    }
}
