/*
 * A process-wide singleton that maps string keys to lists of handlers. register appends under the
 * key, creating the list the first time, and getHandlers hands out a snapshot cast to the caller's
 * element type. Both hold the instance's lock.
 */
package com.renratro.android.obfuscated;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps handlers grouped under string keys, such as the configuration providers or the Firebase
 * message processors, so the code that dispatches to them does not need to know who they are.
 */
public final class HandlerRegistry {

    public static HandlerRegistry instance;

    /**
     * Lazily creates the instance on first use; synchronized so two threads cannot each create
     * one.
     */
    public static synchronized HandlerRegistry getInstance() {
        if (instance == null) {
            instance = new HandlerRegistry();
        }
        return instance;
    }

    /**
     * Handlers are registered on the main thread and read from service threads, so every access
     * to this map holds the registry's lock.
     */
    public final Map<String, List<Object>> handlersByKey = new HashMap<>();

    /**
     * Add a handler under the key. Handlers keep their registration order, and a handler added
     * twice is returned twice.
     */
    public synchronized void register(String key, Object handler) {
        List<Object> handlers = handlersByKey.get(key);
        if (handlers == null) {
            // A key appears in the map only after its first handler is registered.
            handlers = new ArrayList<>(1);
            handlersByKey.put(key, handlers);
        }
        handlers.add(handler);
    }

    /**
     * Returns the handlers registered under the key, in registration order, or an empty list when
     * there are none. The list is a copy, so handlers registered later are not seen by a caller
     * that is already walking it.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> getHandlers(String key) {
        List<Object> handlers = handlersByKey.get(key);
        if (handlers == null) {
            // Collections.emptyList is immutable, so a caller cannot add to the list it gets for
            // an unknown key.
            return Collections.emptyList();
        }
        // The cast checks nothing at run time. A handler of another type fails only where the
        // caller uses an element as T.
        return (List<T>) new ArrayList<>(handlers);
    }
}
