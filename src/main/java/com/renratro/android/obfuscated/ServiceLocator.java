/*
 * A process-wide registry reached through getInstance. register stores an entry, and get and
 * getOptional read it and pass it to resolve. resolve returns a stored object as it is and builds
 * a new instance each time for a stored class. findClass reports the type without building
 * anything.
 */
package com.renratro.android.obfuscated;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps services mapped to string keys. A key holds either a ready object, such as the
 * application context, or a class. For a class, every lookup that asks for an instance creates a
 * new one, with the constructor arguments the caller passes; lookups that ask for the class get
 * the class itself.
 */
public final class ServiceLocator {

    public static ServiceLocator instance;

    /**
     * Lazily creates the instance on first use; synchronized so two threads cannot each create
     * one.
     */
    public static synchronized ServiceLocator getInstance() {
        if (instance == null) {
            instance = new ServiceLocator();
        }
        return instance;
    }

    /**
     * Services are registered while the application starts and looked up from services and
     * worker threads, so the map is a concurrent one.
     */
    public final Map<String, Object> services = new ConcurrentHashMap<>();

    /**
     * Map an object or a class to a key. Registering an existing key replaces the earlier entry.
     */
    public void register(String key, Object service) {
        // ConcurrentHashMap refuses null keys and values, so a null here throws
        // NullPointerException. Any Class value is treated as something to instantiate, so a Class
        // object cannot be registered as a ready service.
        services.put(key, service);
    }

    /**
     * Returns the object registered under the key, or a new instance made with the no-argument
     * constructor when a class is registered.
     *
     * @throws IllegalArgumentException if nothing is registered under the key
     */
    public <T> T get(String key) {
        // An empty type array selects the no-argument constructor.
        return get(key, new Class[0]);
    }

    /**
     * Returns the object registered under the key, or a new instance of the registered class made
     * with the constructor that takes the given parameter types. The arguments are only used for
     * a registered class; a registered object is returned as it is.
     *
     * @throws IllegalArgumentException if nothing is registered under the key
     */
    public <T> T get(String key, Class<?>[] parameterTypes, Object... args) {
        Object service = services.get(key);
        // The map holds no nulls, so null here only means the key is absent.
        if (service == null) {
            throw new IllegalArgumentException(String.format("The requested key (%s) is not available. Please make sure it has been mapped correctly.", key));
        }
        return resolve(key, service, parameterTypes, args);
    }

    /**
     * Like {@link #get(String)}, but returns null when nothing is registered under the key, for
     * services the app may run without.
     */
    public <T> T getOptional(String key) {
        Object service = services.get(key);
        if (service == null) {
            return null;
        }
        // A present entry whose class has no no-argument constructor still throws
        // IllegalStateException; only a missing key gives null.
        return resolve(key, service, new Class[0]);
    }

    /**
     * Returns the class registered under the key, or the class of the object registered there.
     *
     * @return the class, or null if nothing is registered under the key
     */
    public Class<?> findClass(String key) {
        Object service = services.get(key);
        if (service == null) {
            return null;
        }
        // Builds nothing, so no constructor runs.
        return service instanceof Class ? (Class<?>) service : service.getClass();
    }

    /**
     * The cast is unchecked, so a wrong T fails at the caller's assignment. A constructor that
     * throws is reported with its own exception as the cause.
     */
    @SuppressWarnings("unchecked")
    private <T> T resolve(String key, Object service, Class<?>[] parameterTypes, Object... args) {
        if (!(service instanceof Class)) {
            return (T) service;
        }
        try {
            // Matches the declared parameter types exactly and also finds non-public constructors.
            // A constructor declared with Context is not found when Application.class is passed.
            Constructor<?> constructor = ((Class<?>) service).getDeclaredConstructor(parameterTypes);
            // Lets constructors that are not public be called.
            constructor.setAccessible(true);
            return (T) constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(String.format("Creating the service for key (%s) failed.", key), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(String.format("The service registered for key (%s) has no matching constructor.", key), e);
        }
    }
}
