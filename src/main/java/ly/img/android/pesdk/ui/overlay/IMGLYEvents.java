package ly.img.android.pesdk.ui.overlay;

import androidx.annotation.Keep;

import com.renratro.android.obfuscated.EditorSettings;
import com.renratro.android.obfuscated.EventCallerRegistry;
import com.renratro.android.obfuscated.OverlayEventCaller;
import com.renratro.android.obfuscated.StateEventCaller;
import com.renratro.android.obfuscated.ToolEventCaller;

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

    /**
     * The callers are only constructed here; each takes the settings object and nothing keeps the
     * instances.
     */
    @Override
    public void a(EditorSettings settings) {
        new StateEventCaller(settings);
        new ToolEventCaller(settings);
        new OverlayEventCaller(settings);
    }

    /**
     * Looks up the registered caller class for the object's class or its nearest superclass.
     */
    @Override
    public Class<?> c(Object listenerClass) {
        Class<?> currentClass = listenerClass.getClass();
        Class<?> resolvedClass = EventCallerRegistry.callerClasses.get(currentClass);
        while (resolvedClass == null) {
            currentClass = currentClass.getSuperclass();
            resolvedClass = EventCallerRegistry.callerClasses.get(currentClass);
            // This check follows the lookup, so Object itself and a null class are still looked up
            // once before the loop stops.
            if (currentClass == null || currentClass == Object.class) {
                break;
            }
        }
        return resolvedClass;
    }
}
