/*
 * ForegroundServiceManager implements this to start its foreground service.
 */
package com.pushwoosh.location.session;

/**
 * Hears that a location session, a request for live updates, starts.
 */
public interface LocationSessionListener {
    void onSessionStart();
}
