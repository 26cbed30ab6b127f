/*
 * Caches a list of classes per combination of three classes. Lookups reuse one key object held in
 * an atomic reference, so a lookup usually allocates nothing, while put always builds a new key
 * because a key stored in the map must never change afterwards.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.bumptech.glide.util.MultiClassKey;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A cache that stores Lists of classes for a given {@link Class} triplet.
 */
public class ClassTripleCache
{
    public final AtomicReference<MultiClassKey> recycledKey = new AtomicReference<>();
    public final ArrayMap<MultiClassKey, List<Class<?>>> cache = new ArrayMap<>();

    @Nullable
    public List<Class<?>> get( @NonNull Class<?> dataClass, @NonNull Class<?> resourceClass,
            @NonNull Class<?> transcodeClass )
    {
        // getAndSet(null) gives this thread sole use of the shared key; a concurrent caller finds
        // null and builds its own key instead.
        MultiClassKey key = recycledKey.getAndSet( null );
        if ( key == null )
        {
            key = new MultiClassKey( dataClass, resourceClass, transcodeClass );
        }
        else
        {
            key.set( dataClass, resourceClass, transcodeClass );
        }

        final List<Class<?>> result;

        synchronized ( cache )
        {
            result = cache.get( key );
        }

        // The key is handed back for the next lookup; get never stores it in the map, so changing
        // it later does not disturb any entry.
        recycledKey.set( key );
        return result;
    }

    public void put( @NonNull Class<?> dataClass, @NonNull Class<?> resourceClass,
            @NonNull Class<?> transcodeClass, @NonNull List<Class<?>> transcodedClasses )
    {
        synchronized ( cache )
        {
            cache.put(
                    new MultiClassKey( dataClass, resourceClass, transcodeClass ),
                    transcodedClasses );
        }
    }
}
