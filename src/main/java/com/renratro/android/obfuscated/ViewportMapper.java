/*
 * Maps points between unit data space and pixels within given bounds. x and y scale separately by
 * width and height, while lengths use the shorter side.
 */
package com.renratro.android.obfuscated;

import android.graphics.Rect;

import androidx.annotation.Size;

/**
 * Converts coordinates between data and pixel coordinates. The data coordinates
 * are at the standard unit scale [0, 1]x[0, 1], whereas pixel coordinates
 * correspond to view dimensions.
 */
public class ViewportMapper {
    public double viewWidth;
    public double viewHeight;
    public double scale;
    public double offsetX;
    public double offsetY;

    public ViewportMapper(Rect bounds) {
        viewWidth = bounds.width();
        viewHeight = bounds.height();
        // For 1080x1920 bounds, scale is 1080, so a unit length of 0.5 maps to 540 pixels in
        // either direction.
        scale = Math.min(viewWidth, viewHeight);
        offsetX = bounds.left;
        offsetY = bounds.top;
    }

    @Size(2)
    public float[] toScreenPoints(@Size(2) float[] dataPointsInPlace) {
        // The array passed in is overwritten and returned; no new array is made.
        dataPointsInPlace[0] = (float) toScreenX(dataPointsInPlace[0]);
        dataPointsInPlace[1] = (float) toScreenY(dataPointsInPlace[1]);
        return dataPointsInPlace;
    }

    /**
     * With left 100 and width 400, toScreenX(0.5) gives 0.5 * 400 + 100 = 300.
     */
    public double toScreenX(double x) {
        x *= viewWidth;
        x += offsetX;
        return x;
    }

    public double toScreenY(double y) {
        y *= viewHeight;
        y += offsetY;
        return y;
    }

    public double toScreenLength(double len) {
        len *= scale;
        return len;
    }

    /**
     * Inverse of toScreenX: toDataX(300) with left 100 and width 400 gives 0.5. Zero width yields
     * an infinite or NaN double instead of an exception.
     */
    public double toDataX(double x) {
        x -= offsetX;
        x /= viewWidth;
        return x;
    }

    public double toDataY(double y) {
        y -= offsetY;
        y /= viewHeight;
        return y;
    }

    public double toUnitLength(double len) {
        len /= scale;
        return len;
    }

    @Size(2)
    public float[] toDataPoints(@Size(2) float[] screenPointsInPlace) {
        screenPointsInPlace[0] = (float) toDataX(screenPointsInPlace[0]);
        screenPointsInPlace[1] = (float) toDataY(screenPointsInPlace[1]);
        return screenPointsInPlace;
    }
}
