package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import com.bumptech.glide.RequestManager;

import java.util.Set;

/**
 * An interface that provides a non-null <code>java.util.Set</code>
 * of {@link RequestManager} objects.
 */
public interface FileFilterSource
{
    /**
     * Implementations must return a set, possibly empty, but never null.
     */
    @NonNull
    Set<RequestManager> getFileFilters();
}
