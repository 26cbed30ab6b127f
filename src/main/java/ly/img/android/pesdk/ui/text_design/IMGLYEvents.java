package ly.img.android.pesdk.ui.text_design;

import androidx.annotation.Keep;

import com.renratro.android.obfuscated.ColorEvents;
import com.renratro.android.obfuscated.CoreEvents;
import com.renratro.android.obfuscated.EditorSettings;
import com.renratro.android.obfuscated.FontEvents;
import com.renratro.android.obfuscated.TextDesignEventMap;
import com.renratro.android.obfuscated.TextEvents;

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
  public void a(EditorSettings editorSettings) {
    new TextEvents(editorSettings);
    new FontEvents(editorSettings);
    new CoreEvents(editorSettings);
    new ColorEvents(editorSettings);
  }

  @Override
  public Class<?> c(Object eventListener) {
    // Walks up the listener's superclasses until one is registered in the map; a listener class
    // with no registered ancestor yields null.
    Class methodClass = eventListener.getClass();
    Class eventClass = TextDesignEventMap.eventClasses.get(methodClass);
    while (eventClass == null) {
      methodClass = methodClass.getSuperclass();
      eventClass = TextDesignEventMap.eventClasses.get(methodClass);
      if (methodClass == null || methodClass == Object.class) {
        break;
      }
    }
    return eventClass;
  }
}
