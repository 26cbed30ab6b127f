/*
 * A horizontal slider view that maps a float value between min and max onto a 0–1 progress and
 * onto x pixels, optionally with a snap point. Touch input goes through touchXToPercentage into
 * percentageProgress, and onDraw maps that progress back to pixels with percentageToX. The two
 * mappings must stay inverse to each other, including the sticky zone of snapThreshold pixels
 * around the snap point. The listener hears onValueChanged while dragging and on release, and
 * onValueCommitted only on release.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowInsets;

import com.renratro.android.obfuscated.UiBaseView;
import com.renratro.android.obfuscated.DrawableResources2;
import com.renratro.android.obfuscated.StyleableResources;
import com.renratro.android.obfuscated.Angles;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.constant.DrawableState;

/**
 * This widget allows the user to select a value on a slider.
 */
public class SeekSlider extends UiBaseView
{
  public static final int DEFAULT_SELECTED_COLOR = Color.argb(255, 51, 181, 229);
  public final int rangeBackgroundColor;
  public final int selectedRangeBackgroundColor;
  public Paint paint;
  public final float thumbHalfWidth;
  public final float thumbHalfHeight;
  /**
   * Equal to thumbHalfWidth, so a thumb centred at progress 0 or 1 still fits fully inside the
   * view.
   */
  public final float horizontalPadding;
  public Bitmap thumbBitmap;
  public Bitmap thumbPressedBitmap;
  public float min;
  public float max;
  /**
   * Normalised position of the thumb, normally between 0 and 1; every pixel and value conversion
   * starts from it.
   */
  public float percentageProgress = 0f;

  // Stateful
  public int activePointerId = 255;
  /**
   * True only when the gesture began on the thumb; dragging becomes true later, once movement
   * passes touchSlop or the finger is released.
   */
  public boolean touchStarted;
  public boolean dragging;
  public int touchSlop;

  /**
   * When null, the track maps linearly; otherwise the mapping bends around this value's position.
   */
  public Float snapValue = null;
  /**
   * Value from which the highlighted range is drawn to the thumb.
   */
  public float neutralStartPoint = 0f;
  public final float trackHeight;
  /**
   * Half-width in pixels, scaled by uiDensity, of the zone around the snap point where touches
   * resolve to the snap value itself.
   */
  public int snapThreshold = Math.round(uiDensity * 10);
  public OnSeekBarChangeListener listener;
  public float lastTouchX;
  /**
   * One rectangle reused for all three track segments in onDraw, so nothing is allocated per
   * frame.
   */
  public final RectF trackRect = new RectF();

  public SeekSlider(Context context)
  {
    this(context, null);
  }

  public SeekSlider(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public SeekSlider(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    // Attributes are read before any size field is computed, because the thumb size depends on the
    // drawable chosen here.
    final TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableResources.SeekSlider, defStyleAttr, 0);
    ImageSource thumbImage = ImageSource.create(attributes.getResourceId(StyleableResources.SeekSlider_thumbDrawable, DrawableResources2.imgly_slider_thumb));
    thumbBitmap = thumbImage.getBitmap(DrawableState.ENABLED_STATE_SET);
    thumbPressedBitmap = thumbImage.getBitmap(DrawableState.PRESSED_ENABLED_STATE_SET);
    // The default range is -100 to 100.
    min = attributes.getFloat(StyleableResources.SeekSlider_minValue, -100);
    max = attributes.getFloat(StyleableResources.SeekSlider_maxValue, 100);
    rangeBackgroundColor = attributes.getColor(StyleableResources.SeekSlider_rangeBackgroundColor, 0xff888888);
    selectedRangeBackgroundColor = attributes.getColor(StyleableResources.SeekSlider_selectedRangeBackgroundColor, DEFAULT_SELECTED_COLOR);
    // The TypedArray must be recycled after the last read and not used afterwards.
    attributes.recycle();
    thumbHalfWidth = thumbBitmap.getWidth() * 0.5f;
    thumbHalfHeight = thumbBitmap.getHeight() * 0.5f;
    trackHeight = uiDensity * 2;
    horizontalPadding = thumbHalfWidth;

    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    initializeView();
  }

  /**
   * Initialize the slider
   */
  private void initializeView()
  {
    setFocusable(true);
    setFocusableInTouchMode(true);

    // Movement below this system distance is not treated as a drag in onTouchEvent.
    touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    // render the view into a hardware layer
    setLayerType(LAYER_TYPE_HARDWARE, null);
  }

  /**
   * Only stores the bounds; percentageProgress is left as it is, so the displayed value shifts
   * until setValue is called again.
   */
  public void setRange(float min, float max)
  {
    this.min = min;
    this.max = max;
  }

  @Override
  public void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);

    int neutralPoint = percentageToX(valueToPercentage(neutralStartPoint));
    int zero = percentageToX(valueToPercentage(0));
    // With no snap value, the track is split at the position of value 0.
    int snap = (snapValue == null) ? zero : percentageToX(valueToPercentage(snapValue));
    int leftMax = percentageToX(valueToPercentage(min));
    int rightMax = percentageToX(valueToPercentage(max));
    float lineInset = uiDensity * 1;

    // Left background segment, ending at the split point; with a snap value it stops lineInset
    // short, leaving a visible notch, unless the split lies within two insets of the right end.
    trackRect.set(
        horizontalPadding,
        (int) ((getHeight() - trackHeight) * 0.5f),
        snap - (((snapValue != null) && snap < rightMax - (lineInset * 2)) ? lineInset : 0),
        (int) ((getHeight() + trackHeight) * 0.5f)
    );

    paint.setColor(rangeBackgroundColor);
    canvas.drawRect(trackRect, paint);

    // Right background segment, mirroring the left one, so the notch has a gap on both sides of
    // the split.
    trackRect.set(
        snap + (((snapValue != null) && snap > leftMax + (lineInset * 2)) ? lineInset : 0),
        (int) ((getHeight() - trackHeight) * 0.5f),
        getWidth() - horizontalPadding,
        (int) ((getHeight() + trackHeight) * 0.5f)
    );
    canvas.drawRect(trackRect, paint);

    // The highlight runs from the neutral point toward the thumb on whichever side it lies. Only
    // left and right change here; top and bottom are kept from the previous set call.
    if (neutralPoint < percentageToX(percentageProgress))
    {
      float lineOffset = snapValue == null || !(snap > leftMax + (lineInset * 2)) ?
          0 : lineInset;
      trackRect.left = neutralPoint + lineOffset;
      trackRect.right = percentageToX(percentageProgress);
    } else
    {
      float lineOffset = snapValue == null || !(snap < rightMax - (lineInset * 2)) ?
          0 : lineInset;
      trackRect.right = neutralPoint - lineOffset;
      trackRect.left = percentageToX(percentageProgress);
    }

    paint.setColor(selectedRangeBackgroundColor);
    canvas.drawRect(trackRect, paint);

    // The thumb is drawn last so it covers the track.
    final float xPosition = percentageToX(percentageProgress);

    drawThumb(xPosition, touchStarted, canvas);
  }

  public Rect leftGestureRect = new Rect();
  public Rect rightGestureRect = new Rect();
  /**
   * Reused list passed to setSystemGestureExclusionRects on each layout.
   */
  public List<Rect> gestureExclusionRects = new ArrayList<>();


  @Override
  public void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
    // System gesture insets and exclusion rects exist only from Android Q on.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
    {
      WindowInsets rootWindowInsets = getRootView().getRootWindowInsets();
      Insets systemGestureInsets = rootWindowInsets.getSystemGestureInsets();

      leftGestureRect.set(0, 0, systemGestureInsets.left, getHeight());
      rightGestureRect.set(getWidth() - systemGestureInsets.right, 0, getWidth(), getHeight());

      gestureExclusionRects.clear();
      gestureExclusionRects.add(leftGestureRect);
      gestureExclusionRects.add(rightGestureRect);
      // Excludes strips as wide as the system gesture insets at both edges, so drags near an edge
      // reach the slider instead of the system gesture.
      setSystemGestureExclusionRects(gestureExclusionRects);
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // Width used only when the parent imposes no constraint.
    int desiredWidth = 200;
    int desiredHeight = thumbBitmap.getHeight();
    int widthSize;
    int heightSize;

    //Measure Width
    if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
    {
      widthSize = desiredWidth;
    } else
    {
      widthSize = MeasureSpec.getSize(widthMeasureSpec);
    }

    //Measure Height
    if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
    {
      heightSize = desiredHeight;
    } else
    {
      // Height is the thumb height, capped by the size the parent allows for both AT_MOST and
      // EXACTLY.
      heightSize = Math.min(desiredHeight, MeasureSpec.getSize(heightMeasureSpec));
    }

    //MUST CALL THIS
    setMeasuredDimension(widthSize, heightSize);
  }

  @SuppressWarnings("PMD.NcssMethodCount")
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    if (!isEnabled())
    {
      return false;
    }
    final int action = event.getAction();
    switch (action & MotionEvent.ACTION_MASK)
    {
      case MotionEvent.ACTION_DOWN:
      {
        // The last pointer in the event is taken as the one driving the slider.
        activePointerId = event.getPointerId(event.getPointerCount() - 1);
        final int pointerIndex = event.findPointerIndex(activePointerId);
        final float x = event.getX(pointerIndex);
        lastTouchX = x;
        // Only a press within thumbHalfWidth of the thumb centre starts handling; other presses go
        // to the base view.
        touchStarted = isThumbHit(lastTouchX);

        if (!touchStarted)
        {
          return super.onTouchEvent(event);
        }

        setPressed(true);
        invalidate();
        startDragging();
        updateFromTouch(event);
        disallowParentIntercept();
        return true;
      }

      case MotionEvent.ACTION_MOVE:
      {
        if (touchStarted)
        {
          if (dragging)
          {
            updateFromTouch(event);
          } else
          {
            final int pointerIndex = event.findPointerIndex(activePointerId);
            final float x = event.getX(pointerIndex);

            final float xDiff = Math.abs(x - lastTouchX);

            // Dragging starts only after horizontal travel from lastTouchX exceeds touchSlop.
            if (xDiff > touchSlop)
            {
              setPressed(true);
              invalidate();
              startDragging();
              updateFromTouch(event);
              disallowParentIntercept();
            }

          }
          // Listeners are notified on every move of a gesture that began on the thumb, even before
          // the slop is passed.
          if (listener != null)
          {
            listener.onValueChanged(this, toValue(percentageProgress));
          }
        }
        return true;
      }

      case MotionEvent.ACTION_UP:
      {
        if (dragging)
        {
          updateFromTouch(event);
          stopDragging();
          setPressed(false);
        } else
        {
          // A release without a drag still moves the value to the release position.
          startDragging();
          updateFromTouch(event);
          stopDragging();
        }
        touchStarted = false;

        invalidate();

        if (listener != null)
        {
          final float value = toValue(percentageProgress);
          listener.onValueChanged(this, value);
          // The changed event is sent before the committed event, and both carry the same value.
          listener.onValueCommitted(this, value);
        }
        break;
      }

      // A cancel ends the drag without updating the value or notifying the listener.
      case MotionEvent.ACTION_CANCEL:
      {
        if (dragging)
        {
          stopDragging();
          setPressed(false);
        }
        invalidate();
        break;
      }

      // A newly pressed finger takes over, and lastTouchX is reset so the slop is measured from
      // that finger.
      case MotionEvent.ACTION_POINTER_DOWN:
      {
        final int index = event.getPointerCount() - 1;
        lastTouchX = event.getX(index);
        activePointerId = event.getPointerId(index);
        invalidate();
        break;
      }

      case MotionEvent.ACTION_POINTER_UP:
      {
        handleSecondaryPointerUp(event);
        invalidate();
        break;
      }
    }
    return true;
  }

  public final float toValue(float percentageProgress)
  {
    // Linear map from progress to value, e.g. min -100, max 100, progress 0.25 gives -100 + 0.25 *
    // 200 = -50.
    return min + percentageProgress * (max - min);
  }

  public final float valueToPercentage(float value)
  {
    // The value is passed through Angles.clamp with min and max before conversion.
    value = Angles.clamp(value, min, max);
    float distance = max - min;
    // A zero-width range returns 0 instead of dividing by zero. Otherwise, e.g. value 50 in
    // -100..100 gives (50 + 100) / 200 = 0.75.
    return (0f == distance) ? 0f : (value - min) / distance;
  }


  public void setValue(float value)
  {
    // Input goes through valueToPercentage, so values outside min..max are pinned to an end.
    percentageProgress = valueToPercentage(value);
    invalidate();
  }

  public final boolean isThumbHit(float x)
  {
    return isThumbHitAt(x, percentageProgress);
  }

  public final boolean isThumbHitAt(float x, float percentage)
  {
    float distance = Math.abs(x - percentageToX(percentage));
    // Only the horizontal distance is tested; the touch's y position is ignored.
    return distance <= thumbHalfWidth;
  }

  public void startDragging()
  {
    dragging = true;
  }

  public void stopDragging()
  {
    dragging = false;
  }

  public final void handleSecondaryPointerUp(MotionEvent ev)
  {
    // Extracts the index of the pointer that went up from the action bits.
    final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    final int pointerId = ev.getPointerId(pointerIndex);
    if (pointerId == activePointerId)
    {
      // With two pointers, the remaining one takes over the drag; its x becomes the new reference.
      final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
      lastTouchX = ev.getX(newPointerIndex);
      activePointerId = ev.getPointerId(newPointerIndex);
    }
  }

  public final void disallowParentIntercept()
  {
    if (getParent() != null)
    {
      getParent().requestDisallowInterceptTouchEvent(true);
    }
  }

  public final void updateFromTouch(MotionEvent event)
  {
    final int pointerIndex = event.findPointerIndex(activePointerId);
    final float x = event.getX(pointerIndex);
    setNormalizedValue(touchXToPercentage(x));
  }

  public final float touchXToPercentage(float x)
  {
    // A view no wider than the two paddings has no usable track, so progress is 0.
    if (getWidth() <= horizontalPadding * 2)
    {
      return 0;
    }

    if (snapValue == null)
    {
      // Usable track length in pixels, e.g. width 440 with padding 20 gives 400.
      int max = Math.round(getWidth() - (horizontalPadding * 2));
      return Math.min(1F, Math.max(0F, ((x - horizontalPadding) / max)));
    } else
    {
      // Within the threshold around the snap point the value sticks to it;
      // outside, the remaining track on each side is rescaled to its range.
      int max = Math.round(getWidth() - (horizontalPadding * 2));
      // Signed pixel distance from the snap point's position on the track.
      float snapX = (x - horizontalPadding) - (getNormalizedSnapValue() * max);
      float snapXAbs = Math.abs(snapX);
      if (snapXAbs < snapThreshold)
      {
        return (getNormalizedSnapValue());
      }

      // Removes the sticky zone from the distance, then scales each side's remaining pixels onto
      // that side's share of progress. E.g. track 400, snap at 0.5, threshold 10, touch 125 px
      // right of padding: 105 - 10 = 95, and 0.5 + 95 / 190 * 0.5 = 0.75.
      snapX += (snapX > 0F) ? -snapThreshold : snapThreshold;
      return Math.min(1F, Math.max(0F, getNormalizedSnapValue() +
          ((snapX > 0F) ?
              snapX / ((max - (getNormalizedSnapValue() * max)) - snapThreshold) * (1F - getNormalizedSnapValue()) :
              snapX / ((getNormalizedSnapValue() * max) - snapThreshold) * (getNormalizedSnapValue()))));
    }
  }

  private void setNormalizedValue(float percentage)
  {
    // Only the lower bound is clamped; touchXToPercentage already caps at 1.
    percentageProgress = Math.max(0f, percentage);
    invalidate();
  }

  public final int percentageToX(float percentage)
  {
    // Same track length as touchXToPercentage, so the two conversions match.
    final int max = Math.round(getWidth() - (horizontalPadding * 2));

    if (snapValue == null)
    {
      return (int) (horizontalPadding + percentage * max);
    } else
    {
      float snapXLeft = getNormalizedSnapValue();
      float snapValueCalc = max * snapXLeft;

      // Progress beyond the snap point is placed after the sticky zone. E.g. track 400, snap 0.5,
      // threshold 10, progress 0.75 gives 20 + 200 + 10 + 0.5 * 190 = 325, the inverse of the
      // touch example.
      float snapXRight = percentage - snapXLeft;
      if (snapXRight > 0)
      {
        return (int) (horizontalPadding + snapValueCalc + snapThreshold +
            (snapXRight / (1 - getNormalizedSnapValue())) * ((max - snapValueCalc) - snapThreshold));
      } else if (snapXRight < 0 && snapXLeft > 0)
      {
        // Progress below the snap point is placed before the sticky zone. The snapXLeft > 0 test
        // avoids dividing by a zero snap position.
        return (int) (horizontalPadding + snapValueCalc - snapThreshold
            + ((snapXRight / getNormalizedSnapValue())) * (snapValueCalc - snapThreshold));
      } else
      {
        // Progress exactly at the snap point maps to its centre pixel.
        return (int) (horizontalPadding + snapValueCalc);
      }
    }
  }

  private float getNormalizedSnapValue()
  {
    // The snap value is converted to progress so it lines up with percentageProgress.
    return valueToPercentage(Angles.clamp(snapValue, min, max));
  }

  public final void drawThumb(float xPos, boolean pressed, Canvas canvas)
  {
    // The pressed bitmap is used while a gesture that began on the thumb is in progress. The
    // bitmap is centred on xPos and on the canvas height.
    canvas.drawBitmap(
        pressed ? thumbPressedBitmap : thumbBitmap,
        xPos - thumbHalfWidth,
        ((float) canvas.getHeight())
            / 2
            - thumbHalfHeight,
        paint
    );
  }

  public void setSteps(int tickCount)
  {

  }

  public float getMax()
  {
    return max;
  }

  public void setMax(float max)
  {
    this.max = max;
  }

  public float getMin()
  {
    return min;
  }

  public void setMin(float min)
  {
    this.min = min;
  }

  public float getPercentageProgress()
  {
    return percentageProgress;
  }

  public void setPercentageProgress(float percentageProgress)
  {
    // Stored as given, with no clamping and no redraw.
    this.percentageProgress = percentageProgress;
  }

  public void setNeutralStartPoint(float neutralStartPoint)
  {
    this.neutralStartPoint = neutralStartPoint;
  }

  public float getNeutralStartPoint()
  {
    return this.neutralStartPoint;
  }

  public void setSnapValue(Float snapPoint)
  {
    this.snapValue = snapPoint;
  }

  public float getValue()
  {
    return toValue(percentageProgress);
  }

  /**
   * onValueChanged fires during a drag and on release; onValueCommitted fires only on release.
   */
  public interface OnSeekBarChangeListener
  {
    void onValueChanged(SeekSlider seekSlider, float value);

    void onValueCommitted(SeekSlider seekSlider, float value);
  }

  public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener)
  {
    this.listener = listener;
  }
}
