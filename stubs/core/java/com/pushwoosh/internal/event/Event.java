// Stand-in for the maker's core library: event marker.
package com.pushwoosh.internal.event;

public interface Event {
}
