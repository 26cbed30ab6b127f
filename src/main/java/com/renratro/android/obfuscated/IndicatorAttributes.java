/*
 * Holds indicator settings as public mutable fields that callers read and write directly, with
 * getters for radius, count, selected position and padding; nothing here checks ranges or keeps
 * fields consistent with each other.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.ColorInt;

import java.util.ArrayList;
import java.util.List;

public class IndicatorAttributes
{
    /**
     * Final, so the field keeps referring to the same list, which starts empty.
     */
    public final List<IndicatorAnimation> animators = new ArrayList();

    @ColorInt
    public int color;
    public int width;
    public int radius;
    public int padding;
    public int strokeWidth;
    public int size;
    public int gap;
    public boolean interactive;
    public IndicatorAnimation animator;
    @ColorInt
    public int[] colors = null;

    /**
     * Both start at 0 until a caller assigns them.
     */
    public int selectedPosition = 0;
    public int count = 0;

    public int getRadius() {
        return radius;
    }

    public int getCount() {
        return this.count;
    }

    public int getSelectedPosition()
    {
        return this.selectedPosition;
    }

    public int getPadding() {
        return padding;
    }
}
