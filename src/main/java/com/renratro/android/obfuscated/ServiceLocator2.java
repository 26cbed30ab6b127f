/*
 * Process-wide registry keyed by string. Objects are added with register and looked up with get,
 * for example get("AppContext") for a context registered under that key.
 */
package com.renratro.android.obfuscated;

import java.util.HashMap;
import java.util.Map;

public final class ServiceLocator2 {
    public final Map<String, Object> services = new HashMap<>();
    public static ServiceLocator2 instance;
    public static synchronized ServiceLocator2 getInstance() {
        if (instance == null) {
            instance = new ServiceLocator2();
        }
        return instance;
    }

    /**
     * Registering a second object under the same key replaces the earlier one.
     */
    public void register(String key, Object service) {
        services.put(key, service);
    }

    /**
     * An unknown key throws IllegalArgumentException rather than returning null. The cast is
     * unchecked, so a wrong type shows up as a ClassCastException where the caller assigns the
     * result.
     */
    public <T> T get(String key) {
        Object service = services.get(key);
        if (service == null) {
            throw new IllegalArgumentException(String.format("The requested key (%s) is not available. Please make sure it has been mapped correctly.", key));
        }

        return (T) service;
    }

}
