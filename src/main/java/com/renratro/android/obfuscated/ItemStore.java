/*
 * A registry of options keyed by getId. Every method is synchronized on the store, so adds and
 * reads from different threads share one map.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

/**
 * Items of one class kept by their id; an item added under an id that is already taken replaces
 * the earlier one.
 *
 * @param <T> the item class
 */
public class ItemStore<T extends ToolOption> {

    @NonNull
    private final Class<T> itemClass;
    @NonNull
    private final HashMap<String, T> items = new HashMap<>();

    public ItemStore(@NonNull Class<T> itemClass) {
        this.itemClass = itemClass;
    }

    public synchronized void add(@NonNull T item) {
        // cast checks the item against the class given at construction, so an item of another
        // class, passed in through a raw type, throws ClassCastException here.
        items.put(item.getId(), itemClass.cast(item));
    }

    @Nullable
    public synchronized T get(@NonNull String id) {
        return items.get(id);
    }

    public synchronized int size() {
        return items.size();
    }
}
