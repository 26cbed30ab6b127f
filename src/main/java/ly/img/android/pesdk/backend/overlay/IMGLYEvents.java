/*
 * Event dispatcher for the overlay package, built on a StateHandler. init creates an
 * OverlayLayerRegistration from the editor settings without keeping it. resolveListenerClass looks
 * up a listener's entry in the shared EditorEventDispatcher accessor map, trying its own class
 * first and then each superclass.
 */
package ly.img.android.pesdk.backend.overlay;

import androidx.annotation.Keep;

import com.renratro.android.obfuscated.EditorSettings;
import com.renratro.android.obfuscated.OverlayLayerRegistration;

import ly.img.android.pesdk.backend.model.state.manager.EditorEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class IMGLYEvents extends ImglyEventDispatcher {
    @Keep
    public IMGLYEvents(StateHandler stateHandler) {
        super(stateHandler);
    }

    @Override
    public void init(EditorSettings editorSettings) {
        new OverlayLayerRegistration(editorSettings);
    }

    @Override
    public Class<?> resolveListenerClass(final Object listener) {
        Class<?> listenerClass = listener.getClass();
        Class<?> classRes = EditorEventDispatcher.accessorMap().get(listenerClass);
        // For example, for a listener of class B extending A with only A in the map, the first
        // lookup misses and the second returns A's entry; with nothing found, the walk stops at
        // Object and returns the map's value for Object.
        while (classRes == null) {
            listenerClass = listenerClass.getSuperclass();
            classRes = EditorEventDispatcher.accessorMap().get(listenerClass);
            if (listenerClass == null || listenerClass == Object.class) {
                return classRes;
            }
        }
        return classRes;
    }
}
