package com.pushwoosh.location.internal.event;

import com.pushwoosh.internal.event.Event;

/**
 * Posted when the location permission changes; the settings resolution screen may show again.
 */
public class LocationPermissionEvent implements Event {
}
