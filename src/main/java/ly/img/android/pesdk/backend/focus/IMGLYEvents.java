package ly.img.android.pesdk.backend.focus;

import androidx.annotation.Keep;

import com.renratro.android.obfuscated.EditorSettings;
import com.renratro.android.obfuscated.FocusEventClassMap;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class IMGLYEvents extends ImglyEventDispatcher {
  @Keep
  public IMGLYEvents(StateHandler stateHandler) {
    super(stateHandler);
  }

  @Override
  public Class<?> resolveListenerClass(Object event) {
    Class eventClass = event.getClass();
    Class listenerClass = FocusEventClassMap.listenerClasses.get(eventClass);
    while (listenerClass == null) {
      eventClass = eventClass.getSuperclass();
      listenerClass = FocusEventClassMap.listenerClasses.get(eventClass);
      // Without this stop the next getSuperclass call would run on null.
      if (eventClass == null || eventClass == Object.class) break;
    }

    return listenerClass;
  }

  @Override
  public void init(EditorSettings editorSettings) {
  }

}
