/*
 * Event dispatcher for the UI module. init builds three registries from the editor settings.
 * resolveListenerClass maps a listener object to its registered accessor class by walking up the
 * object's class hierarchy.
 */
package ly.img.android.pesdk.ui.overlay;

import androidx.annotation.Keep;

import com.renratro.android.obfuscated.EditorSettings;
import com.renratro.android.obfuscated.CommonEventRegistry;
import com.renratro.android.obfuscated.OverlayToolRegistration;
import com.renratro.android.obfuscated.ToolPanelEventRegistry;

import ly.img.android.pesdk.backend.model.state.manager.EditorEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * Event dispatcher of the UI module.
 */
public class IMGLYEvents extends ImglyEventDispatcher {
    @Keep
    public IMGLYEvents(StateHandler stateHandler) {
        super(stateHandler);
    }

    @Override
    public void init(EditorSettings settings) {
        new CommonEventRegistry(settings);
        new ToolPanelEventRegistry(settings);
        new OverlayToolRegistration(settings);
    }

    /**
     * Looks up the registered caller class for the object's class or its nearest superclass.
     */
    @Override
    public Class<?> resolveListenerClass(Object listenerClass) {
        // Example: for a listener of class B extends A with only A registered, B misses, A is then
        // found and returned. If neither they nor Object are registered, the loop stops after
        // checking Object and returns null.
        Class<?> currentClass = listenerClass.getClass();
        Class<?> resolvedClass = EditorEventDispatcher.accessorMap().get(currentClass);
        while (resolvedClass == null) {
            currentClass = currentClass.getSuperclass();
            resolvedClass = EditorEventDispatcher.accessorMap().get(currentClass);
            if (currentClass == null || currentClass == Object.class) {
                break;
            }
        }
        return resolvedClass;
    }
}
