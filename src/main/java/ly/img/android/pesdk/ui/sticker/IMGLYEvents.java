/*
 * Sets up the sticker and common event callers for the editor settings, and finds the event class
 * that a listener is mapped to in the shared accessor map.
 */
package ly.img.android.pesdk.ui.sticker;

import androidx.annotation.Keep;

import com.renratro.android.obfuscated.CommonEventRegistry;
import com.renratro.android.obfuscated.EditorSettings;
import com.renratro.android.obfuscated.StickerEvents;

import ly.img.android.pesdk.backend.model.state.manager.EditorEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class IMGLYEvents extends ImglyEventDispatcher {
  @Keep
  public IMGLYEvents(StateHandler stateHandler) {
    super(stateHandler);
  }

  /**
   * Creates the "caller" lists for the <b>editorSettings</b>: the "Sticker" and "Core" event callers.
   */
  @Override
  public void init(EditorSettings editorSettings) {
    // Each registry is created for its effect on editorSettings, and its instance is not kept.
    new StickerEvents(editorSettings);
    new CommonEventRegistry(editorSettings);
  }

  @Override
  public Class<?> resolveListenerClass(Object eventListener) {
    // Starts at the listener's runtime class and climbs superclasses until a mapping is found. For
    // example, if B extends A and only A is mapped, one step returns A's entry. When Object or
    // null is reached first, the unmapped result is returned.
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
