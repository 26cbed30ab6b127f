/*
 * A slider widget that maps a float value in a min..max range onto an integer SeekBar with a given
 * number of steps. Setters store the new value or range and merge seek bar refreshes into one
 * posted PendingUpdate, which applies the latest values when the view's message queue runs it.
 * User drags flow back through onProgressChanged. That method converts progress to a float, stores
 * it only for user input, and reports it to the PesdkChangeListener together with the start and
 * stop of tracking.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.ImgLyWidget;
import com.renratro.android.obfuscated.ViewIds2;
import com.renratro.android.obfuscated.ImglyLayoutIds;

public class ImgLyFloatSlider extends ImgLyWidget implements SeekBar.OnSeekBarChangeListener {
  @NonNull
  public final SeekBar seekBar;

  public float min = 0f;
  public float max = 1f;
  public int steps = 1000;
  public float value = 0f;

  /**
   * Non-null while a refresh is posted and has not yet run; scheduleUpdate reuses it instead of
   * posting again.
   */
  private PendingUpdate pendingUpdate = null;
  public PesdkChangeListener listener;


  public ImgLyFloatSlider(Context context) {
    this(context, null);
  }

  public ImgLyFloatSlider(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ImgLyFloatSlider(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    View view = RelativeLayout.inflate(context, ImglyLayoutIds.imgly_widget_slider, this);

    seekBar = (SeekBar) view.findViewById(ViewIds2.seekBarSlider);
    seekBar.setOnSeekBarChangeListener(this);
  }

  public static int valueToProgress(float value, float min, float max, int steps) {
    // Clamps into range, then scales, e.g. value 0.25 in range 0..1 with 1000 steps gives 250. If
    // max equals min the percent is NaN and Math.round returns 0.
    value = Math.min(Math.max(value, min), max);

    float diff = max - min;

    float percent = (value - min) / diff;

    return Math.round(steps * percent);
  }

  public static float progressToValue(int progress, float min, float max, int steps) {
    // Inverse of valueToProgress with progress clamped to 0..steps, e.g. 250 of 1000 steps in
    // range 0..1 gives 0.25.
    progress = Math.min(Math.max(progress, 0), steps);

    float percent = (float) progress / steps;

    float diff = max - min;
    return min + (percent * diff);
  }

  public int getSteps() {
    return steps;
  }

  public void setSteps(int steps) {
    this.steps = steps;

    scheduleUpdate();
  }

  public float getValue() {
    return value;
  }

  public void setValue(float value) {
    this.value = value;

    scheduleUpdate();
  }


  private void scheduleUpdate() {
    // The first change posts the Runnable. Later changes made before it runs only overwrite its
    // copied values, so the seek bar is set once with the latest state.
    if (pendingUpdate == null) {
      pendingUpdate = new PendingUpdate();
      post(pendingUpdate);
    }
    pendingUpdate.value = value;
    pendingUpdate.steps = steps;
    pendingUpdate.min = min;
    pendingUpdate.max = max;
  }

  public float getMin() {
    return min;
  }

  public void setMin(float min) {
    this.min = min;
    scheduleUpdate();
  }


  public float getMax() {
    return max;
  }

  public void setMax(float max) {
    this.max = max;
    scheduleUpdate();
  }

  public float getPercentageProgress() {
    // Fraction of the full scale, e.g. progress 500 of 1000 gives 0.5.
    return (float) seekBar.getProgress() / getMaxProgress();
  }

  public void setPercentageProgress(float percentage) {
    int maxProgress = getMaxProgress();
    // Rounds to a whole step and then converts back, so the stored value snaps to the step grid.
    int newProgress = Math.round(maxProgress * percentage);

    setValue(progressToValue(newProgress, min, max, steps));
  }

  private int getMaxProgress() {
    // Normally equals steps, since max maps to 100 percent.
    return valueToProgress(max, min, max, steps);
  }

  private void updateSeekBar(float localValue, float localMin, float localMax, int localSteps) {
    int localMaxProgress = getMaxProgress();
    int valueProgress = valueToProgress(localValue, localMin, localMax, localSteps);

    seekBar.setMax(localMaxProgress);
    seekBar.setProgress(valueProgress);
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Converts with the current fields, not with the values held in a pending update.
    float newValue = progressToValue(progress, min, max, steps);

    // Programmatic progress changes do not overwrite value, so a value lying between steps
    // survives the seek bar's rounding.
    if (fromUser) {
      value = newValue;
    }
    if (listener != null) {
      listener.onValueChanged(this, newValue, fromUser);
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    if (listener != null) {
      listener.onStartTracking(this);
    }
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    if (listener != null) {
      listener.onStopTracking(this);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    super.onTouchEvent(event);

    // Shifts the event into the seek bar's horizontal coordinates so a touch anywhere in the
    // widget drives it; returning true consumes every event.
    event.offsetLocation(-seekBar.getX(), 0);
    seekBar.onTouchEvent(event);
    return true;
  }

  public void setOnSeekBarChangeListener(PesdkChangeListener listener) {
    this.listener = listener;
  }

  public interface PesdkChangeListener {
    void onValueChanged(ImgLyFloatSlider source, float value, boolean fromUser);

    void onStartTracking(ImgLyFloatSlider seekBar);

    void onStopTracking(ImgLyFloatSlider seekBar);
  }

  private class PendingUpdate implements Runnable {
    private float value;
    private int steps;
    private float min;
    private float max;


    @Override
    public void run() {
      // Cleared first so any change made after this point posts a new update.
      pendingUpdate = null;
      updateSeekBar(value, min, max, steps);
    }
  }
}
