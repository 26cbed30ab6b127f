package ly.img.android.pesdk.ui.text_design;

import androidx.annotation.Keep;

import com.renratro.android.obfuscated.EditorSettings;
import com.renratro.android.obfuscated.TextDesignToolRegistration;

import ly.img.android.pesdk.backend.model.state.manager.EditorEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * Event dispatcher for the text design UI, wiring the Text, Font, Core and Color event callers.
 */
public class IMGLYEvents extends ImglyEventDispatcher {
  @Keep
  public IMGLYEvents(StateHandler stateHandler) {
    super(stateHandler);
  }

  /**
   * Creates the "caller" lists for the <b>editorSettings</b>: the "Text", "Font", "Core" and "Color"
   * event callers.
   */
  @Override
  public void init(EditorSettings editorSettings) {
    new TextDesignToolRegistration(editorSettings);
    // the text, font, core and color listeners are registered with the shared accessor map
    EditorEventDispatcher.accessorMap();
  }

  @Override
  public Class<?> resolveListenerClass(Object eventListener) {
    // Walks up the listener's superclasses until one is registered in the map; a listener class
    // with no registered ancestor yields null.
    Class methodClass = eventListener.getClass();
    Class eventClass = EditorEventDispatcher.accessorMap().get(methodClass);
    while (eventClass == null) {
      methodClass = methodClass.getSuperclass();
      eventClass = EditorEventDispatcher.accessorMap().get(methodClass);
      if (methodClass == null || methodClass == Object.class) {
        break;
      }
    }
    return eventClass;
  }
}
