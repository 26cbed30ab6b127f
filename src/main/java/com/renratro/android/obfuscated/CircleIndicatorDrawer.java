/*
 * Draws one fill-animation indicator dot as two concentric stroked circles: a base ring at the
 * configured radius and stroke, then a second ring whose radius and stroke come from the animation
 * for the dot being selected or the one being left. Both rings share one color, taken from the
 * animation for those two dots and the unselected color for the rest.
 */
package com.renratro.android.obfuscated;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.rd.animation.data.Value;
import com.rd.animation.data.type.FillAnimationValue;
import com.rd.draw.data.Indicator;
import com.rd.draw.drawer.type.BaseDrawer;

/**
 * Draws a dot as two stroked circles.
 */
public class CircleIndicatorDrawer extends BaseDrawer {

    /**
     * One Paint in STROKE style is reused for both circles on each call, so its color and width
     * are set before every draw.
     */
    public Paint strokePaint;
    public CircleIndicatorDrawer(@NonNull Paint paint, @NonNull Indicator config) {
        super(paint, config);
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
    }

    public void draw(@NonNull Canvas canvas, @NonNull Value state,
            int selectedPosition, int coordinateX, int coordinateY) {
        // Any value that is not a FillAnimationValue draws nothing.
        if (!(state instanceof FillAnimationValue)) {
            return;
        }
        FillAnimationValue circleIndicatorState = (FillAnimationValue) state;
        int strokeColor = indicator.getUnselectedColor();
        float radius = indicator.getRadius();
        int strokeWidth = indicator.getStroke();
        int normalizedCurrentPosition = indicator.getSelectedPosition();
        int normalizedSelectedPosition = indicator.getSelectingPosition();
        int appropriateCoordinates= indicator.getLastSelectedPosition();
        // In interactive animation, the dot being selected takes the forward values and the
        // currently selected dot takes the reverse ones; otherwise the selected dot takes the
        // forward values and the last selected dot the reverse. Other dots keep the configured
        // radius and stroke, so their second ring repeats the first.
        if (indicator.isInteractiveAnimation()) {
            if (selectedPosition == normalizedSelectedPosition) {
                strokeColor = circleIndicatorState.getColor();
                radius = circleIndicatorState.getRadius();
                strokeWidth = circleIndicatorState.getStroke();
            } else if (selectedPosition == normalizedCurrentPosition) {
                strokeColor = circleIndicatorState.getColorReverse();
                radius = circleIndicatorState.getRadiusReverse();
                strokeWidth = circleIndicatorState.getStrokeReverse();
            }
        } else {
            if (selectedPosition == normalizedCurrentPosition) {
                strokeColor = circleIndicatorState.getColor();
                radius = circleIndicatorState.getRadius();
                strokeWidth = circleIndicatorState.getStroke();
            } else if (selectedPosition == appropriateCoordinates) {
                strokeColor = circleIndicatorState.getColorReverse();
                radius = circleIndicatorState.getRadiusReverse();
                strokeWidth = circleIndicatorState.getStrokeReverse();
            }
        }
        strokePaint.setColor(strokeColor);
        // The base ring uses the configured stroke and radius, and only its color follows the
        // animation.
        strokePaint.setStrokeWidth(indicator.getStroke());
        canvas.drawCircle(coordinateX, coordinateY, indicator.getRadius(), strokePaint);
        strokePaint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(coordinateX, coordinateY, radius, strokePaint);
    }
}
