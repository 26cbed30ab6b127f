/*
 * Passes the list of loaders and the pool of throwable lists straight to MultiModelLoaderAccess
 * and adds no behaviour of its own; it only offers that two-argument constructor under this name.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.MultiModelLoaderAccess;

import java.util.List;

/**
 * Glide's loader over several loaders, as the copied {@link ModelLoaderRegistry} builds it: each
 * loader that handles the model contributes its fetcher, and they are tried in order.
 *
 * @param <Model> The type of the model.
 * @param <Data> The type of the data the loaders return.
 */
public class MultiModelLoader<Model, Data> extends MultiModelLoaderAccess<Model, Data> {

  public MultiModelLoader(
      @NonNull List<ModelLoader<Model, Data>> modelLoaders,
      @NonNull Pools.Pool<List<Throwable>> listPool) {
    super(modelLoaders, listPool);
  }
}
