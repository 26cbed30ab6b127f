/*
 * Base of every editor model, tracking which holder it belongs to and whether that holder is a
 * running editor. bindHolder is the entry point: a StateHandler goes through attach, which sets
 * both the holder and the handler and then calls onAttached, while any other holder only sets the
 * holder. Lookups of sibling models and licence checks go through requireHolder and throw when
 * nothing is bound, whereas dispatchEvent and getProduct fall back quietly when unbound.
 * Subclasses hook in through onAttached and onBind.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.EditorSettings;

import ly.img.android.Feature;
import ly.img.android.IMGLYProduct;

/**
 * Base of every model the editor keeps: settings and states. A model belongs to one holder, a
 * {@link com.renratro.android.obfuscated.SettingsList} before the editor starts or the editor's
 * {@link StateHandler} while it runs. Through the holder it reaches the other models, the product
 * and the licence, and it sends its events.
 */
public abstract class StateObservable {

    /**
     * The holder that created this model, a SettingsList or a StateHandler; null until bound.
     */
    @Nullable
    private EditorSettings settingsHolder;

    /**
     * Set only while the model belongs to a running editor.
     */
    @Nullable
    private StateHandler stateHandler;

    public StateObservable() {
    }

    /**
     * Binds this model to the running editor. Subclasses that override this must call super
     * first; afterwards {@link #getStateHandler()} returns the given handler.
     *
     * @param stateHandler the editor's state handler
     */
    public void attach(@NonNull StateHandler stateHandler) {
        // Both fields are set before onAttached runs, so an override can already call
        // getStateModel and dispatchEvent against this handler.
        this.stateHandler = stateHandler;
        this.settingsHolder = stateHandler;
        onAttached(stateHandler);
    }

    /**
     * Called when the model has been bound to the running editor, before the state handler hands
     * it out. The base does nothing; models override it to fetch the sibling models they keep.
     *
     * @param stateHandler the editor's state handler
     */
    public void onAttached(@NonNull StateHandler stateHandler) {
    }

    /**
     * Binds this model to a holder. A StateHandler holder attaches the model to the running
     * editor; any other holder (a SettingsList) only lets the model reach its sibling models.
     *
     * @param holder the holder that owns this model
     */
    public void bindHolder(@NonNull EditorSettings holder) {
        // Binding to a list leaves the handler null, so isAttached stays false and dispatchEvent
        // sends nothing until a StateHandler binds the model.
        if (holder instanceof StateHandler) {
            attach((StateHandler) holder);
        } else {
            this.settingsHolder = holder;
        }
    }

    /**
     * Called by the holder once it has bound a model it created. The base does nothing; models
     * override it to set themselves up from their sibling models.
     */
    public void onBind() {
    }

    /**
     * @return true while this model belongs to a running editor
     */
    public boolean isAttached() {
        return stateHandler != null;
    }

    /**
     * @return the editor's state handler, or null when the model is not part of a running editor
     */
    @Nullable
    public StateHandler getStateHandler() {
        return stateHandler;
    }

    /**
     * @return the holder this model belongs to, or null before it is bound
     */
    @Nullable
    public EditorSettings getSettingsHolder() {
        return settingsHolder;
    }

    /**
     * Returns the model of the given class from the same holder, creating it there if needed.
     *
     * @throws StateUnbindedException when this model has no holder yet
     */
    @NonNull
    public <T extends StateObservable> T getStateModel(@NonNull Class<T> modelClass) {
        // Sibling models therefore come from the same holder as this model: a list's models from
        // the list, a running editor's from its handler.
        return requireHolder().getStateModel(modelClass);
    }

    /**
     * Sends an event (for example "LoadState.IS_READY") to the listeners of the running editor.
     * Outside a running editor there are no listeners and nothing is sent.
     *
     * @param event the event name, the model's class name and the event joined by a dot
     */
    public void dispatchEvent(@NonNull String event) {
        // The field is read once into a local, so the null check and the call see the same
        // handler.
        StateHandler handler = stateHandler;
        if (handler != null) {
            handler.dispatchEvent(event);
        }
    }

    /**
     * @return the product of the holder; the photo editor when the model is not bound yet
     */
    @NonNull
    public IMGLYProduct getProduct() {
        EditorSettings holder = settingsHolder;
        // Unlike getStateModel, this never throws: an unbound model reports a fixed product
        // constant instead of its holder's.
        return holder != null ? holder.getProduct() : IMGLYProduct.PESDK;
    }

    /**
     * Checks the licence of the holder's product for the given feature.
     *
     * @throws StateUnbindedException when this model has no holder yet
     */
    public boolean hasFeature(@NonNull Feature feature) {
        // Unlike getProduct, there is no fallback here; an unbound model fails instead of
        // answering for a licence it cannot reach.
        return requireHolder().hasFeature(feature);
    }

    /**
     * Transient models live only as long as the holder that created them: a SettingsList does
     * not write them into its Parcel, so an editor started from it builds them anew. States are
     * transient; settings are not, see {@link Settings#isTransient()}.
     */
    public boolean isTransient() {
        return true;
    }

    @NonNull
    public final EditorSettings requireHolder() {
        // Shared by every lookup that needs a holder; the exception names the concrete model
        // class, showing which model was used before binding.
        EditorSettings holder = settingsHolder;
        if (holder == null) {
            throw new StateUnbindedException(getClass());
        }
        return holder;
    }

    /**
     * Thrown when a model that has not been bound to a holder is asked for its sibling models.
     */
    public static class StateUnbindedException extends RuntimeException {
        public StateUnbindedException(Class<?> modelClass) {
            super(modelClass.getName() + " is not bound to a SettingsList or a StateHandler.");
        }
    }
}
