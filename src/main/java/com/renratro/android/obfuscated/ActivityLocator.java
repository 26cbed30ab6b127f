/*
 * A process-wide registry from resource ids to classes. getInstance creates the single instance on
 * first use, register fills it and findClass reads it, so every findClass for a key must come
 * after that key's register.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.IdRes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps resource ids to the classes of the screens and services that stand behind them, so code
 * can start the sync service or the main screen without naming the class. The application
 * registers the routes once at start-up.
 */
public final class ActivityLocator {

    public static ActivityLocator instance;

    /**
     * Lazily creates the instance on first use; synchronized so two threads cannot each create
     * one.
     */
    public static synchronized ActivityLocator getInstance() {
        if (instance == null) {
            instance = new ActivityLocator();
        }
        return instance;
    }

    /**
     * Routes are registered on the main thread but looked up from job and service threads as
     * well, so the map is a concurrent one.
     */
    public final Map<Integer, Class<?>> classes = new ConcurrentHashMap<>();

    /**
     * Map a class to an id key. A later register with the same key replaces the earlier class,
     * and one class may sit behind several keys.
     */
    public void register(@IdRes int key, Class<?> clazz) {
        // ConcurrentHashMap takes no null values, so a null class throws NullPointerException here
        // instead of being stored.
        classes.put(key, clazz);
    }

    /**
     * Retrieve the class mapped to the provided key.
     *
     * @throws IllegalArgumentException if no class is mapped to the key
     */
    public Class<?> findClass(@IdRes int key) {
        Class<?> clazz = classes.get(key);
        if (clazz == null) {
            // A key that was never registered fails here with its number in the message, rather
            // than returning null.
            throw new IllegalArgumentException(String.format("No class is registered for the key (%d). Please make sure it has been mapped correctly.", key));
        }
        return clazz;
    }
}
