package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

/**
 * A simple resource implementation that wraps an existing object.
 *
 * @param <T> The type of object wrapped by this resource.
 */
public class ObjectResource<T> implements Resource<T> {
    @NonNull
    public final T value;

    /**
     * Constructor to wrap the given object.
     */
    public ObjectResource(@NonNull T value) {
        Preconditions.checkNotNull(value);
        this.value = value;
    }

    @Override
    @NonNull
    public Class<T> getResourceClass() {
        // Returns the runtime class of the wrapped value, which may be a subclass of T.
        return (Class<T>) value.getClass();
    }

    /**
     * Returns the wrapped object.
     */
    @NonNull
    @Override
    public final T get() {
        return value;
    }

    @Override
    public void recycle() {
        // no op
    }

    /**
     * Always returns 1.
     */
    @Override
    public final int getSize() {
        // Every wrapped object counts as one unit, whatever its real size.
        return 1;
    }
}
