/*
 * Event dispatcher for the sticker package, built on a StateHandler; its init does nothing, and
 * resolveListenerClass finds a listener's entry in the EditorEventDispatcher accessor map by
 * checking the listener's class and then each superclass.
 */
package ly.img.android.pesdk.backend.sticker;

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

    @Override
    public void init(EditorSettings editorSettings) {
    }

    @Override
    public Class<?> resolveListenerClass(final Object listener) {
        Class<?> listenerClass = listener.getClass();
        Class<?> classRes = EditorEventDispatcher.accessorMap().get(listenerClass);
        // Same superclass walk as the overlay dispatcher, in the editor's accessor map.
        // Returns null if nothing is registered up to Object.
        while (classRes == null) {
            listenerClass = listenerClass.getSuperclass();
            classRes = EditorEventDispatcher.accessorMap().get(listenerClass);
            // The test follows the lookup, so an entry stored for Object itself is still found and
            // returned.
            if (listenerClass == null || listenerClass == Object.class) {
                return classRes;
            }
        }
        return classRes;
    }
}
