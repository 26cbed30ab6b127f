package com.renratro.android.obfuscated;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

/**
 * Draws a dot as two stroked circles.
 */
public class CircleIndicatorDrawer extends BaseIndicatorDrawer {

    /**
     * Separate from the base paint so that changing stroke settings here does not affect other
     * drawers.
     */
    public Paint strokePaint;
    public CircleIndicatorDrawer(@NonNull Paint paint, @NonNull IndicatorConfig config) {
        super(paint, config);
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
    }

    @Override public void drawIndicator(@NonNull Canvas canvas, @NonNull IndicatorState state,
            int selectedPosition, int coordinateX, int coordinateY) {
        // Other state types are skipped, so nothing is drawn for them.
        if (!(state instanceof CircleIndicatorState)) {
            return;
        }
        CircleIndicatorState circleIndicatorState = (CircleIndicatorState) state;
        int strokeColor = config.getColor();
        float radius = config.getRadius();
        int strokeWidth = config.getStrokeWidth();
        int normalizedCurrentPosition = config.getCurrentPosition();
        int normalizedSelectedPosition = config.getSelectedPosition();
        int appropriateCoordinates= config.getPreviousPosition();
        // Interactive mode highlights the selected position and styles the current one as
        // unselected. Otherwise the current position is highlighted and the previous one styled as
        // unselected. Any other position keeps the config defaults.
        if (config.isInteractive()) {
            if (selectedPosition == normalizedSelectedPosition) {
                strokeColor = circleIndicatorState.getSelectedColor();
                radius = circleIndicatorState.getSelectedRadius();
                strokeWidth = circleIndicatorState.getSelectedStrokeWidth();
            } else if (selectedPosition == normalizedCurrentPosition) {
                strokeColor = circleIndicatorState.getUnselectedColor();
                radius = circleIndicatorState.getUnselectedRadius();
                strokeWidth = circleIndicatorState.getUnselectedStrokeWidth();
            }
        } else {
            if (selectedPosition == normalizedCurrentPosition) {
                strokeColor = circleIndicatorState.getSelectedColor();
                radius = circleIndicatorState.getSelectedRadius();
                strokeWidth = circleIndicatorState.getSelectedStrokeWidth();
            } else if (selectedPosition == appropriateCoordinates) {
                strokeColor = circleIndicatorState.getUnselectedColor();
                radius = circleIndicatorState.getUnselectedRadius();
                strokeWidth = circleIndicatorState.getUnselectedStrokeWidth();
            }
        }
        // Two passes: a base circle with the config width and radius, then the chosen width and
        // radius drawn over it in the same color.
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(config.getStrokeWidth());
        canvas.drawCircle(coordinateX, coordinateY, config.getRadius(), strokePaint);
        strokePaint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(coordinateX, coordinateY, radius, strokePaint);
    }
}
