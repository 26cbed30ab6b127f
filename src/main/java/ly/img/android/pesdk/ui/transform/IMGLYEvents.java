/*
 * Sets up the transform tool-panel and common event callers for the editor settings, and resolves
 * the event class a listener maps to in the shared accessor map.
 */
package ly.img.android.pesdk.ui.transform;

import androidx.annotation.Keep;

import com.renratro.android.obfuscated.CommonEventRegistry;
import com.renratro.android.obfuscated.EditorSettings;
import com.renratro.android.obfuscated.ToolPanelEventRegistry;

import ly.img.android.pesdk.backend.model.state.manager.EditorEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class IMGLYEvents extends ImglyEventDispatcher {
  @Keep
  public IMGLYEvents(StateHandler stateHandler) {
    super(stateHandler);
  }

  /**
   * Creates the "caller" lists for the <b>editorSettings</b>: the "Transform" and "Core" event callers.
   */
  @Override
  public void init(EditorSettings editorSettings) {
    // The registries are created only for their effect on editorSettings, and no reference to them
    // is kept.
    new ToolPanelEventRegistry(editorSettings);
    new CommonEventRegistry(editorSettings);
  }

  @Override
  public Class<?> resolveListenerClass(Object eventListener) {
    // Walks from the listener's own class up through its superclasses, returning the first mapped
    // event class. For example, with C extends B extends A and only A mapped, two steps reach A.
    // The walk stops at Object or null.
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
