package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A container over a tool's list that opens to show its content and closes to leave only the list
 * below it, as the sticker grid over the sticker categories.
 */
public class DraggableExpandView extends FrameLayout {

  private boolean expanded = false;

  public DraggableExpandView(@NonNull Context context) {
    this(context, null);
  }

  public DraggableExpandView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DraggableExpandView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    showContent(expanded);
  }

  /**
   * Opens the view, showing its content.
   */
  @MainThread
  public void expand() {
    expanded = true;
    showContent(true);
  }

  /**
   * Closes the view, hiding its content.
   */
  @MainThread
  public void collapse() {
    expanded = false;
    showContent(false);
  }

  private void showContent(boolean visible) {
    for (int i = 0; i < getChildCount(); i++) {
      getChildAt(i).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }
}
