/*
 * Adds nothing to MultiModelLoader but a public constructor. Both arguments pass unchanged to
 * Glide's own constructor, so code outside Glide's model package can build a loader that tries
 * several loaders for one model and data class.
 */
package com.bumptech.glide.load.model;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import java.util.List;

/**
 * Opens Glide's package-private {@link MultiModelLoader} to the copied loader factory in
 * com.renratro.android.obfuscated: the loader tries each of the given loaders in turn, as Glide's
 * own factory builds it when several loaders handle one model and data class.
 *
 * @param <Model> The type of the model.
 * @param <Data> The type of the data the loaders return.
 */
public class MultiModelLoaderAccess<Model, Data> extends MultiModelLoader<Model, Data> {

  public MultiModelLoaderAccess(
      @NonNull List<ModelLoader<Model, Data>> modelLoaders,
      @NonNull Pools.Pool<List<Throwable>> exceptionListPool) {
    // The pool supplies the lists in which failures from each tried loader are gathered during one
    // load.
    super(modelLoaders, exceptionListPool);
  }
}
