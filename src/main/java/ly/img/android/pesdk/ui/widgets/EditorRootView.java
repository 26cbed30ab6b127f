/*
 * Keeps one flag, exporting, set from the progress state on the main thread, and checks it for
 * every touch that passes down the view tree.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.ImgLyWidget;

import ly.img.android.pesdk.backend.model.state.ProgressState;

/**
 * The root view of the editor screen. While an export runs, it keeps touches from the views
 * inside it, so that nothing changes what is being saved.
 */
public class EditorRootView extends ImgLyWidget {

  public boolean exporting = false;

  public EditorRootView(Context context) {
    this(context, null);
  }

  public EditorRootView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public EditorRootView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @MainThread
  public void updateExportState(ProgressState progressState) {
    exporting = progressState.isExporting();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // Intercepting cancels the touch for the child views and sends the rest of the gesture to this
    // view. When not exporting, the superclass decides.
    return exporting || super.onInterceptTouchEvent(event);
  }
}
