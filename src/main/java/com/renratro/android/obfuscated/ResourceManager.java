package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;

/**
 * Keeps resources mapped by key and reports released resources to a listener.
 *
 */
public interface ResourceManager {
  /**
   * Stores the given resource under the given key and returns the resource it replaces, if any.
   */
  @Nullable Resource<?> replaceResource(@NonNull Key key, @Nullable Resource<?> resource);

  /**
   * Get the current resource for the given key, if any.
   */
  @Nullable Resource<?> getResource(@NonNull Key key);

  /** Remove all resources. */
  void clear();

  /** Trim the stored resources for the given level. */
  void trimMemory(int level);

  /** Set the current resourceListener. */
  void setResourceListener(@NonNull ResourceListener listener);

  /**
   * Receives resources released from the manager. It is registered through setResourceListener,
   * and each released resource is passed to it.
   */
  interface ResourceListener {
    /** Called when a resource has been released. */
    void onResourceReleased(@NonNull Resource<?> resource);
  }
}
