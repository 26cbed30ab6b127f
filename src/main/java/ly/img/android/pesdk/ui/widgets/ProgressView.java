/*
 * A widget that shows an export progress message while the state reports an export and hides
 * itself otherwise. When constructed, it registers itself as a listener with the StateHandler
 * found in its context. updateVisibility shows or hides it with a generic message, and
 * updateProgress replaces that message with a formatted percentage.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.PesdkStringResourceIds;
import com.renratro.android.obfuscated.ImglyLayoutIds;
import com.renratro.android.obfuscated.ViewIds3;
import com.renratro.android.obfuscated.ImgLyWidget;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.activity.ImgLyActivity;

public class ProgressView extends ImgLyWidget {
  public Resources resources = getResources();
  /**
   * Field initializers run after the super constructor and before the constructor body, so the
   * text view exists before attachToStateHandler registers this view.
   */
  public TextView progressText = (TextView) ImgLyActivity.getInflater(getContext()).inflate(ImglyLayoutIds.imgly_popup_activity_spinner, this).findViewById(ViewIds3.progress);


  public ProgressView(Context context) {
    this(context, null, 0);
  }

  public ProgressView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    attachToStateHandler();
  }

  public void attachToStateHandler() {
    try {
      // Skipped in edit mode; otherwise a missing handler is rethrown as an unchecked exception.
      if (!isInEditMode()) {
        StateHandler.findInViewContext(getContext()).registerListener(this);
      }
    } catch (StateHandler.StateHandlerNotFoundException exception) {
      throw new RuntimeException(exception);
    }
  }

  @MainThread
  public void updateVisibility(ProgressState progressState) {
    if (progressState.isExporting()) {
      progressText.setText(PesdkStringResourceIds.pesdk_editor_text_exportProgressUnknown);
      setVisibility(VISIBLE);
    } else {
      setVisibility(GONE);
    }
  }

  @MainThread
  public void updateProgress(ProgressState progressState) {
    if (progressState.isExporting()) {
      // Truncates to one decimal, e.g. progress 0.4567 becomes 456 tenths, then 45.6 and "45.6%".
      String percentage = ((int) (progressState.getProgress() * 1000)) / 10.f + "%";
      String text = resources.getString(PesdkStringResourceIds.pesdk_editor_text_exportProgress, percentage);
      progressText.setText(text);
    }
  }
}
