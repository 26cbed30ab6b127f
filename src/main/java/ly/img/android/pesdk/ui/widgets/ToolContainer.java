/*
 * A widget that hands each touch event to its last child, and attaches a menu's tool panels to
 * itself. The event is handled only if that child handles it, and a container with no child
 * reports every event as unhandled.
 */
package ly.img.android.pesdk.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.MainThread;

import com.renratro.android.obfuscated.ImgLyWidget;

import ly.img.android.pesdk.ui.model.state.UiStateMenu;

public class ToolContainer extends ImgLyWidget {

  public ToolContainer(final Context context) {
    this(context, null);
  }

  public ToolContainer(final Context context, final AttributeSet attrs) {
    this(context, attrs, -1);
  }

  public ToolContainer(final Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean handled = false;
    View view = getChildAt(getChildCount() - 1);

    if (view != null) {
      handled = view.onTouchEvent(event);
    }

    return handled;
  }

  @MainThread
  public void attachToolPanels(final UiStateMenu uiStateMenu) {
    // Attach every tool panel of the menu that is not attached yet
    for (UiStateMenu.ToolEntry it : uiStateMenu.getToolStack()) {
      // Panels that are already attached are skipped, so calling this again after the tool stack
      // grows attaches only the new panels.
      if (!it.getToolPanel().isAttached()) {
        it.getToolPanel().attach(this);
      }
    }
  }
}
