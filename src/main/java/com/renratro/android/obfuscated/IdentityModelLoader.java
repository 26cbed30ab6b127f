package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

/**
 * An trivial {@link ModelLoader} which returns the same object passed in.
 *
 * @param <Model> The type of the model passed in and returned from the loader.
 */
public class IdentityModelLoader<Model> implements ModelLoader<Model, Model> {
  /**
   * One shared loader serves every model type. getInstance casts it, which works because the
   * loader keeps no per-type state.
   */
  public static final IdentityModelLoader<?> instance = new IdentityModelLoader<>();

  /**
   * A factory that always returns a singleton instance of {@link IdentityModelLoader}.
   *
   * @param <T> The type of the data to load.
   */
  public static class IdentityModelLoaderFactory<T> implements ModelLoaderFactory<T, T> {
    public static final IdentityModelLoaderFactory<?> instance = new IdentityModelLoaderFactory<>();

    @SuppressWarnings("unchecked")
    public static <T> IdentityModelLoaderFactory<T> getInstance() {
      return (IdentityModelLoaderFactory<T>) instance;
    }

    @Deprecated
    public IdentityModelLoaderFactory() { }

    @NonNull
    @Override
    public ModelLoader<T, T> build(MultiModelLoaderFactory multiFactory) {
      return IdentityModelLoader.getInstance();
    }
  }

  /**
   * A data fetcher that simply returns the constructor param.
   *
   * @param <Model> The type of the model that will be returned.
   */
  public static class IdentityDataFetcher<Model> implements DataFetcher<Model> {
    public final Model model;

    public IdentityDataFetcher(Model model) {
      this.model = model;
    }

    @Override
    public void loadData(
        @NonNull Priority priority, @NonNull DataFetcher.DataCallback<? super Model> callback) {
      // Delivers the model synchronously on the calling thread, so there is nothing to cancel or
      // clean up.
      callback.onDataReady(model);
    }

    @Override
    public void cleanup() {
      // Do nothing.
    }

    @Override
    public void cancel() {
      // Do nothing.
    }

    @NonNull
    @Override
    public Class<Model> getDataClass() {
      // Uses the model's runtime class, so a subclass instance reports the subclass rather than
      // the declared Model type.
      return (Class<Model>) model.getClass();
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
      // Reported as LOCAL because the data is the model itself and nothing is fetched.
      return DataSource.LOCAL;
    }
  }

  @SuppressWarnings("unchecked")
  public static <T> IdentityModelLoader<T> getInstance() {
    return (IdentityModelLoader<T>) instance;
  }

  @Deprecated
  public IdentityModelLoader() { }

  @Override
  public LoadData<Model> buildLoadData(@NonNull Model model, int width, int height,
      @NonNull Options options) {
    // The cache key is built from the model itself, so equal models share a key.
    return new LoadData<>(new ObjectKey(model), new IdentityDataFetcher<>(model));
  }

  @Override
  public boolean handles(@NonNull Model model) {
    // Accepts every model; this loader never declines.
    return true;
  }
}
