package com.renratro.android.obfuscated;

import androidx.annotation.IdRes;

import java.util.HashMap;
import java.util.Map;

/**
 * Central Observable Locator used to keep track of objects, such as views that need to be
 * updated by an observable, mapped to an id key.
 */
public final class ObservableLocator {

    public static ObservableLocator instance;

    /**
     * Lazily creates the instance on first use; synchronized so two threads cannot each create
     * one.
     */
    public static synchronized ObservableLocator getInstance() {
        if (instance == null) {
            instance = new ObservableLocator();
        }
        return instance;
    }

    /**
     * A plain HashMap, so putView and getView are not synchronized. A later put with the same key
     * replaces the earlier object.
     */
    public final Map<Integer, Object> views;

    public ObservableLocator() {
        views = new HashMap<>();
    }

    /**
     * Map an object to an id key.
     */
    public void putView(@IdRes int key, Object value) {
        views.put(key, value);
    }

    /**
     * Retrieve the saved object using the provided key.
     *
     * @throws IllegalArgumentException if no object is mapped to the key
     */
    public <T> T getView(@IdRes int key) {
        // Unchecked cast: a wrong T fails with ClassCastException only at the caller's assignment,
        // not here.
        T view = (T) views.get(key);
        if (view == null) {
            throw new IllegalArgumentException("The requested key is not available. Please make sure it has been mapped correctly.");
        }
        return view;
    }
}
