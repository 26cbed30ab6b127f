package ly.img.android.pesdk.backend.camera;

import androidx.annotation.Keep;

import com.renratro.android.obfuscated.CameraEventMap;
import com.renratro.android.obfuscated.EditorSettings;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class IMGLYEvents extends ImglyEventDispatcher {

    @Keep
    public IMGLYEvents(StateHandler stateHandler) {
        super(stateHandler);
    }

    // Resolves the event call class of a listener, walking up its superclasses if needed.
    @Override
    public Class<?> c(Object listener) {
        final Class<?> listenerClass = listener.getClass();

        Class<?> callClass = CameraEventMap.map.get(listenerClass);
        if (callClass == null) {
            Class<?> superListenerClass = listenerClass;
            while (true) {
                superListenerClass = superListenerClass.getSuperclass();
                callClass = CameraEventMap.map.get(superListenerClass);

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
    public void a(EditorSettings settings) {

    }
}
