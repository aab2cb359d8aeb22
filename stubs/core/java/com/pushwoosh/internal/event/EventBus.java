// Stand-in for the maker's core library: synchronous event bus.
package com.pushwoosh.internal.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class EventBus {
    private static final Map<Class<?>, List<EventListener>> LISTENERS = new ConcurrentHashMap<>();

    public static <T extends Event> void subscribe(Class<T> eventClass, EventListener<T> listener) {
        LISTENERS.computeIfAbsent(eventClass, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    // Delivers on the calling thread to listeners of exactly this class.
    public static <T extends Event> void sendEvent(T event) {
        for (EventListener listener : LISTENERS.getOrDefault(event.getClass(), List.of())) {
            listener.onReceive(event);
        }
    }
}
