/*
 * getStateModel finds or creates a model and binds it under the holder's lock. It then runs onBind
 * and onModelBound after the lock is released, so other threads are not held up while a model sets
 * itself up. adopt does the same for a model made elsewhere, and subclasses hook onModelBound to
 * act on every new model. The by-name getStateModel lets callers reach models whose classes may be
 * absent, returning null instead of failing.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import ly.img.android.Feature;
import ly.img.android.IMGLYProduct;
import ly.img.android.LicenseState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateObservable;

/**
 * A holder of editor models: the {@link SettingsList} that configures an editor before it starts,
 * and the running editor's StateHandler. It keeps one model per class, creating each on first
 * request with the class's no-argument constructor, and answers for the product and its licence.
 */
public abstract class EditorSettings {

    /**
     * The models by class, in the order they were created or handed in.
     */
    @NonNull
    public final LinkedHashMap<Class<?>, StateObservable> models = new LinkedHashMap<>();

    /**
     * @return the editor product these models belong to
     */
    @NonNull
    public abstract IMGLYProduct getProduct();

    /**
     * Checks the product's licence for a feature.
     */
    public boolean hasFeature(@NonNull Feature feature) {
        return PesdkUtils.checkFeature(getProduct(), feature);
    }

    /**
     * @return true if the result has to carry the trial watermark, because the product has no
     * verified licence
     */
    public boolean hasWatermark() {
        return LicenseState.getInstance().hasWatermark(getProduct());
    }

    /**
     * Returns the settings of the given class, creating them if needed.
     */
    @NonNull
    public <T extends Settings> T getSettings(@NonNull Class<T> settingsClass) {
        // This compiles only because Settings is itself a StateObservable; the created model is
        // kept under settingsClass.
        return getStateModel(settingsClass);
    }

    /**
     * Returns the model (settings or state) of the given class, creating it if needed. A new
     * model is bound to this holder, then set up through its onBind().
     */
    @NonNull
    public <T extends StateObservable> T getStateModel(@NonNull Class<T> modelClass) {
        StateObservable model;
        // Only the caller that inserts the model sees created as true, so each created model's
        // onBind and onModelBound run once.
        boolean created = false;
        synchronized (this) {
            model = models.get(modelClass);
            if (model == null) {
                // createModel throws before put, so a failed creation leaves the map unchanged and
                // a later call tries again.
                model = createModel(modelClass);
                models.put(modelClass, model);
                model.bindHolder(this);
                created = true;
            }
        }
        if (created) {
            model.onBind();
            onModelBound(model);
        }
        return modelClass.cast(model);
    }

    /**
     * Returns the model of a class given by name, for models of optional parts of the editor.
     *
     * @param className the full class name
     * @param asType    the type the model must have
     * @return the model, or null if the class is not part of this build or is not of that type
     */
    @Nullable
    public <T> T getStateModel(@NonNull String className, @NonNull Class<T> asType) {
        Class<?> modelClass;
        try {
            modelClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
        // Both checks are needed: a class of asType that is no StateObservable, or the reverse,
        // yields null instead of an exception.
        if (!asType.isAssignableFrom(modelClass) || !StateObservable.class.isAssignableFrom(modelClass)) {
            return null;
        }
        return asType.cast(getStateModel(modelClass.asSubclass(StateObservable.class)));
    }

    /**
     * @return the model of the class if this holder already has one, else null
     */
    @Nullable
    public synchronized StateObservable peekStateModel(@NonNull Class<?> modelClass) {
        return models.get(modelClass);
    }

    /**
     * @return the models this holder has, in the order they came
     */
    @NonNull
    public synchronized List<StateObservable> getModels() {
        // The copy is made under the lock, so callers can iterate it while models are being added.
        return new ArrayList<>(models.values());
    }

    /**
     * Takes a model made elsewhere (read from a Parcel or handed over from another holder),
     * replacing a model of the same class, and binds it to this holder.
     */
    public void adopt(@NonNull StateObservable model) {
        synchronized (this) {
            // A LinkedHashMap keeps a key's first insertion position when that key is put again.
            // So a replacing model takes the old one's place in getModels.
            models.put(model.getClass(), model);
            model.bindHolder(this);
        }
        model.onBind();
        onModelBound(model);
    }

    /**
     * Called once a model created or adopted here is set up. The base does nothing; the running
     * editor registers the model for the events its listener handler declares.
     */
    public void onModelBound(@NonNull StateObservable model) {
    }

    @NonNull
    public static StateObservable createModel(@NonNull Class<?> modelClass) {
        try {
            // getDeclaredConstructor also finds a private no-argument constructor, which
            // setAccessible makes callable. A missing constructor, an abstract class, a throwing
            // constructor or a class that is no StateObservable all become an
            // IllegalStateException naming the class.
            Constructor<?> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (StateObservable) constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Can not create the editor model " + modelClass.getName(), e);
        }
    }
}
