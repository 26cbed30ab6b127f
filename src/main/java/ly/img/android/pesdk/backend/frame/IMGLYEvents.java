/*
 * Resolves events to listener classes through EditorEventDispatcher's accessor map, walking up the
 * superclass chain when the exact class has no entry; init builds a FrameOptionRegistry from the
 * editor settings and keeps no reference to it.
 */
package ly.img.android.pesdk.backend.frame;

import androidx.annotation.Keep;

import com.renratro.android.obfuscated.EditorSettings;
import com.renratro.android.obfuscated.FrameOptionRegistry;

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
    // created only for the side effects of its constructor
    new FrameOptionRegistry(editorSettings);
  }

  @Override
  public Class<?> resolveListenerClass(Object event) {
    Class eventClass = event.getClass();
    Class listenerClass = EditorEventDispatcher.accessorMap().get(eventClass);
    // Each pass moves one level up and looks the class up again; the loop ends at the first mapped
    // ancestor, or after Object has been tried, leaving null when nothing in the chain is mapped.
    while (listenerClass == null) {
      eventClass = eventClass.getSuperclass();
      listenerClass = EditorEventDispatcher.accessorMap().get(eventClass);
      if (eventClass == null || eventClass == Object.class) break;
    }

    return listenerClass;
  }


}
