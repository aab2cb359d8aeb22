// Stand-in for the maker's core library: event listener.
package com.pushwoosh.internal.event;

public interface EventListener<T extends Event> {
    void onReceive(T event);
}
