/*
 * Resolves an event to its listener class through EditorEventDispatcher's accessor map, trying the
 * event's own class first and then its ancestors; the init hook does nothing.
 */
package ly.img.android.pesdk.backend.focus;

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
  public Class<?> resolveListenerClass(Object event) {
    Class eventClass = event.getClass();
    Class listenerClass = EditorEventDispatcher.accessorMap().get(eventClass);
    // Example: for an event of class B extending A where only A is mapped, B misses, the loop
    // steps to A, finds its entry and returns it; with no match anywhere the result is null.
    while (listenerClass == null) {
      eventClass = eventClass.getSuperclass();
      listenerClass = EditorEventDispatcher.accessorMap().get(eventClass);
      if (eventClass == null || eventClass == Object.class) break;
    }

    return listenerClass;
  }

  @Override
  public void init(EditorSettings editorSettings) {
  }

}
