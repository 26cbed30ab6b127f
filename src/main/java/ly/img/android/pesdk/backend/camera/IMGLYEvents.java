/*
 * Camera-side event dispatcher: it finds the call class for a listener through the editor's
 * accessor map, searching the listener's class first and then its superclasses, and its settings
 * hook does nothing.
 */
package ly.img.android.pesdk.backend.camera;

import androidx.annotation.Keep;

import com.renratro.android.obfuscated.EditorSettings;

import ly.img.android.pesdk.backend.model.state.manager.EditorEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class IMGLYEvents extends ImglyEventDispatcher {

    @Keep
    public IMGLYEvents(StateHandler stateHandler) {
        super(stateHandler);
    }

    // Resolves the event call class of a listener, walking up its superclasses if needed.
    @Override
    public Class<?> resolveListenerClass(Object listener) {
        final Class<?> listenerClass = listener.getClass();

        Class<?> callClass = EditorEventDispatcher.accessorMap().get(listenerClass);
        if (callClass == null) {
            Class<?> superListenerClass = listenerClass;
            while (true) {
                superListenerClass = superListenerClass.getSuperclass();
                callClass = EditorEventDispatcher.accessorMap().get(superListenerClass);

                // Stops at the first class with an entry or once Object has been checked; e.g. for
                // C extends B extends A with only B mapped, C misses and B's entry is returned.
                if (superListenerClass == null
                        || superListenerClass == Object.class
                        || callClass != null) {
                    break;
                }
            }
        }
        return callClass;
    }

    @Override
    public void init(EditorSettings settings) {

    }
}
