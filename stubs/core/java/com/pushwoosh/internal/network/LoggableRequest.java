// Stand-in for the maker's core library: loggable request marker.
package com.pushwoosh.internal.network;

public interface LoggableRequest {
}
