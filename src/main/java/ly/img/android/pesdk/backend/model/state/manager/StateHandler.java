/*
 * Holds the models of one editor run and routes events between them. The constructor creates the
 * event dispatcher, then adopts only the Settings of the given list; every model bound later is
 * registered as a listener through onModelBound. Events go through dispatchEvent, which adds a
 * caller for an event name the first time it is sent and then calls it. findInViewContext walks a
 * context's wrapper chain to reach the handler from any view, and hasChanges and
 * createSettingsListDump read the adopted settings back out.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.NonNull;

import com.renratro.android.obfuscated.Caller;
import com.renratro.android.obfuscated.EditorSettings;
import com.renratro.android.obfuscated.ImgLyContext;
import com.renratro.android.obfuscated.SettingsList;

import ly.img.android.IMGLYProduct;

/**
 * The models of one running editor and the hub of its events. It takes over the settings of the
 * SettingsList the editor was started with, creates every other model on first request, and
 * delivers the events the models send to the objects registered with
 * {@link #registerListener(Object)}.
 */
public class StateHandler extends EditorSettings {

    @NonNull
    private final Context context;
    @NonNull
    private final IMGLYProduct product;
    /**
     * Created once per handler; its monitor also guards the check-and-add of event callers in
     * dispatchEvent.
     */
    @NonNull
    private final EditorEventDispatcher dispatcher;

    /**
     * Creates the handler for the product the settings list was made for.
     */
    public StateHandler(@NonNull Context context, @NonNull SettingsList settingsList) {
        this(context, settingsList.getProduct(), settingsList);
    }

    /**
     * @param context      the editor's context, usually its activity
     * @param product      the editor product
     * @param settingsList the settings to start with; the handler takes them over
     */
    public StateHandler(@NonNull Context context, @NonNull IMGLYProduct product, @NonNull SettingsList settingsList) {
        this.context = context;
        this.product = product;
        // The dispatcher is assigned before any model is adopted, so registerListener, which
        // onModelBound calls for each bound model, never finds it unset.
        this.dispatcher = new EditorEventDispatcher(this);
        dispatcher.init(this);
        // Only Settings are taken from the list; any other models in it are skipped, so this
        // handler makes its own when they are first requested.
        for (StateObservable model : settingsList.getModels()) {
            if (model instanceof Settings) {
                adopt(model);
            }
        }
    }

    /**
     * Finds the state handler of the editor a context belongs to, unwrapping context wrappers
     * until an editor context is found.
     *
     * @throws StateHandlerNotFoundException when the context is not part of an editor
     */
    @NonNull
    public static StateHandler findInViewContext(@NonNull Context context) throws StateHandlerNotFoundException {
        Context current = context;
        // The walk ends at the first context that is neither an editor context with a handler nor
        // a ContextWrapper; an editor context whose handler is still null does not stop it, and
        // its base context is tried next.
        while (current != null) {
            if (current instanceof ImgLyContext) {
                StateHandler stateHandler = ((ImgLyContext) current).getStateHandler();
                if (stateHandler != null) {
                    return stateHandler;
                }
            }
            current = current instanceof ContextWrapper ? ((ContextWrapper) current).getBaseContext() : null;
        }
        throw new StateHandlerNotFoundException();
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    @Override
    public IMGLYProduct getProduct() {
        return product;
    }

    @Override
    public void onModelBound(@NonNull StateObservable model) {
        // Every model bound to this handler becomes a listener, so its declared event methods
        // receive the events of this editor.
        registerListener(model);
    }

    /**
     * Registers an object for the events its listener handler declares. An object whose class
     * has no listener handler is ignored.
     */
    public void registerListener(@NonNull Object listener) {
        dispatcher.register(listener);
    }

    public void unregisterListener(@NonNull Object listener) {
        dispatcher.unregister(listener);
    }

    /**
     * Sends an event to the registered listeners: at once to those that listen on the sending
     * thread, and through the main thread to the others.
     *
     * @param event the event name, for example "HistoryState.UNDO"
     */
    public void dispatchEvent(@NonNull String event) {
        boolean firstTime;
        // Checking and adding under the dispatcher's lock means two threads sending a new event
        // name at once add its caller only once; the call itself runs outside the lock.
        synchronized (dispatcher) {
            firstTime = !dispatcher.registeredCallers.contains(event);
            if (firstTime) {
                dispatcher.addCaller(event);
            }
        }
        Caller caller = dispatcher.getCaller(event);
        // A name for which the dispatcher returns no caller is dropped without error.
        if (caller != null) {
            caller.call();
        }
    }

    /**
     * @return true if any settings differ from the state the editor started with
     */
    public boolean hasChanges() {
        // Returns on the first changed Settings; states are not consulted, and with no models the
        // answer is false.
        for (StateObservable model : getModels()) {
            if (model instanceof Settings && ((Settings<?>) model).hasChanges()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the current settings into a new, frozen SettingsList, for example to return them
     * with the editor's result. Transient settings and those that are not meant to be saved are
     * left out.
     */
    @NonNull
    public SettingsList createSettingsListDump() {
        // The dump carries this handler's product, which the one-argument constructor reads back
        // through getProduct when an editor is started from it.
        SettingsList settingsList = new SettingsList(product);
        for (StateObservable model : getModels()) {
            if (model instanceof Settings) {
                Settings<?> settings = (Settings<?>) model;
                if (!settings.isTransient() && settings.isSaveEnabled()) {
                    // The dump adopts the frozen result of parcelCopy rather than the live model,
                    // which stays with this handler.
                    Settings<?> copy = Settings.parcelCopy(settings);
                    copy.freeze();
                    settingsList.adopt(copy);
                }
            }
        }
        return settingsList;
    }

    /**
     * Thrown when a context does not belong to an editor.
     */
    public static class StateHandlerNotFoundException extends Exception {
        public StateHandlerNotFoundException() {
            super("The context is not part of an editor; no StateHandler found.");
        }
    }
}
