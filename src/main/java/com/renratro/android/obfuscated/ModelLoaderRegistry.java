/*
 * Keeps an ordered list of model-class and data-class registrations and turns them into
 * ModelLoaders on request. build and getModelLoaders pass this registry to each matching factory,
 * so a factory can build its own nested loaders through it. entriesInUse marks entries whose
 * factory is already running higher up the same call chain; they are skipped, which stops endless
 * recursion. build merges several matches with the MultiModelLoaderFactory, returns a single match
 * as is, and falls back to an empty loader when the only matches were skipped. Public methods lock
 * the registry, and any failure clears entriesInUse.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.util.Pools;

import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.util.Preconditions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ModelLoaderRegistry extends com.bumptech.glide.load.model.MultiModelLoaderFactory {
  /**
   * Order matters: earlier entries yield earlier loaders in every result.
   */
  public final List<Entry<?, ?>> entries = new ArrayList<>();
  public final MultiModelLoaderFactory factory;
  public final Pools.Pool<List<Throwable>> listPool;
  /**
   * Entries whose factory is currently running on the call stack.
   */
  public final Set<Entry<?, ?>> entriesInUse = new HashSet<>();

  public ModelLoaderRegistry(@NonNull Pools.Pool<List<Throwable>> listPool) {
    this(listPool, DEFAULT_FACTORY);
  }

  @VisibleForTesting
  public ModelLoaderRegistry(@NonNull Pools.Pool<List<Throwable>> listPool,
      @NonNull MultiModelLoaderFactory factory) {
    super(listPool);
    this.listPool = listPool;
    this.factory = factory;
  }

  public synchronized <Model, Data> void append(
      @NonNull Class<Model> modelClass,
      @NonNull Class<Data> dataCLass,
      @NonNull ModelLoaderFactory<? extends Model, ? extends Data> factory) {
    add(modelClass, dataCLass, factory, true);
  }

  public final <Model, Data> void add(
      @NonNull Class<Model> modelClass,
      @NonNull Class<Data> dataClass,
      @NonNull ModelLoaderFactory<? extends Model, ? extends Data> factory,
      boolean append) {
    Entry<Model, Data> entry = new Entry<>(modelClass, dataClass, factory);
    // With append false the entry goes to index 0, ahead of all others. add takes no lock itself;
    // append calls it while holding the registry's lock.
    entries.add(append ? entries.size() : 0, entry);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public synchronized <Model, Data> ModelLoader<Model, Data> build(
      @NonNull Class<Model> modelClass,
      @NonNull Class<Data> dataClass) {
    try {
      List<ModelLoader<Model, Data>> modelLoaders = new ArrayList<>();
      boolean alreadyUsedEntry = false;
      for (Entry<?, ?> entry : entries) {
        // Example: a (String, InputStream) factory that calls build(String, InputStream) skips its
        // own entry in the inner call. If nothing else matches, it gets the empty loader instead
        // of an exception.
        if (entriesInUse.contains(entry)) {
          alreadyUsedEntry = true;
          continue;
        }
        if (entry.handles(modelClass, dataClass)) {
          entriesInUse.add(entry);
          modelLoaders.add((ModelLoader<Model, Data>) build(entry));
          entriesInUse.remove(entry);
        }
      }
      if (modelLoaders.size() > 1) {
        return factory.build(modelLoaders, listPool);
      } else if (modelLoaders.size() == 1) {
        return modelLoaders.get(0);
      } else {
        if (alreadyUsedEntry) {
          return emptyModelLoader();
        } else {
          throw new Registry.NoModelLoaderAvailableException(modelClass, dataClass);
        }
      }
    } catch (Throwable t) {
      // Clearing on failure keeps entries from staying marked and hidden from later calls. The
      // original throwable is then rethrown.
      entriesInUse.clear();
      throw t;
    }
  }

  @NonNull
  public synchronized <Model> List<ModelLoader<Model, ?>> getModelLoaders(@NonNull Class<Model> modelClass) {
    try {
      List<ModelLoader<Model, ?>> loaders = new ArrayList<>();
      for (Entry<?, ?> entry : entries) {
        // skip entries that are already being built to avoid endless recursion
        if  (entriesInUse.contains(entry)) {
          continue;
        }

        // Matches on the model class alone, so loaders for every data class are returned. No match
        // gives an empty list, not an exception.
        if (entry.handles(modelClass)) {
          entriesInUse.add(entry);
          loaders.add(this.<Model, Object>build(entry));
          entriesInUse.remove(entry);
        }
      }

      return loaders;
    } catch (Throwable t) {
      entriesInUse.clear();
      throw t;
    }
  }

  @NonNull
  public synchronized List<Class<?>> getDataClasses(@NonNull Class<?> modelClass) {
    List<Class<?>> result = new ArrayList<>();
    for (Entry<?, ?> entry : entries) {
      // Distinct data classes in registration order. No factory is called and entriesInUse is not
      // consulted.
      if (!result.contains(entry.dataClass) && entry.handles(modelClass)) {
        result.add(entry.dataClass);
      }
    }

    return result;
  }

  @NonNull
  public final <Model, Data> ModelLoader<Model, Data> build(@NonNull Entry<?, ?> entry) {
    // The factory gets this registry for nested builds. checkNotNull throws if the factory returns
    // null.
    return (ModelLoader<Model, Data>) Preconditions.checkNotNull(entry.factory.build(this));
  }

  @NonNull
  public static <Model, Data> ModelLoader<Model, Data> emptyModelLoader() {
    // One stateless instance serves every type pair, because it never uses its type arguments.
    return (ModelLoader<Model, Data>) EMPTY_MODEL_LOADER;
  }

  public static final ModelLoader<Object, Object> EMPTY_MODEL_LOADER =
      new EmptyModelLoader();

  public static class EmptyModelLoader implements ModelLoader<Object, Object> {
    @Nullable
    @Override
    public LoadData<Object> buildLoadData(@NonNull Object model,
        int width, int height, @NonNull Options options) {
      // Together with handles returning false, this loader never produces a load.
      return null;
    }

    @Override
    public boolean handles(@NonNull Object model) {
      return false;
    }
  }

  public static class Entry<Model, Data> {
    public final Class<Model> modelClass;

    public final Class<Data> dataClass;

    public final ModelLoaderFactory<? extends Model, ? extends Data> factory;

    public Entry(
        @NonNull Class<Model> modelClass,
        @NonNull Class<Data> dataClass,
        @NonNull ModelLoaderFactory<? extends Model, ? extends Data> factory) {
      this.modelClass = modelClass;
      this.dataClass = dataClass;
      this.factory = factory;
    }

    public boolean handles(@NonNull Class<?> modelClass, @NonNull Class<?> dataClass) {
      // Both checks accept subclasses of the registered types. Example: an (Object, InputStream)
      // entry handles a request for (String, FileInputStream).
      return handles(modelClass) && this.dataClass.isAssignableFrom(dataClass);
    }

    public boolean handles(@NonNull Class<?> modelClass) {
      return this.modelClass.isAssignableFrom(modelClass);
    }
  }

  public static final MultiModelLoaderFactory DEFAULT_FACTORY = new MultiModelLoaderFactory();

  public static class MultiModelLoaderFactory {
    @NonNull
    public <Model, Data> MultiModelLoader<Model, Data> build(
        @NonNull List<ModelLoader<Model, Data>> modelLoaders,
        @NonNull Pools.Pool<List<Throwable>> listPool) {
      return new MultiModelLoader<>(modelLoaders, listPool);
    }
  }
}
