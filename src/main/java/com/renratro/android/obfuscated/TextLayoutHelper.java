/*
 * Wraps one TextPaint, handed out live by getPaint, so the settings callers make on it decide what
 * getScale returns next.
 */
package com.renratro.android.obfuscated;

import android.graphics.Paint;
import android.text.InputFilter;
import android.text.TextPaint;

import androidx.annotation.NonNull;

/**
 * Measures the lines of the text input field: its paint is set to the field's typeface and size,
 * and the height of one line follows from it.
 */
public class TextLayoutHelper {

    /**
     * The most characters a text may have.
     */
    public static final int MAX_LENGTH = 10000;

    /**
     * Created with anti-aliasing and otherwise default settings until a caller changes it through
     * getPaint.
     */
    @NonNull
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    /**
     * @return the filter of the input field: it keeps the text within {@link #MAX_LENGTH} characters
     */
    @NonNull
    public static InputFilter createFilter() {
        return new InputFilter.LengthFilter(MAX_LENGTH);
    }

    @NonNull
    public TextPaint getPaint() {
        return paint;
    }

    /**
     * @return the height of one line of text in pixels, at least 1
     */
    public float getScale() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The floor of 1 keeps the result positive even when descent minus ascent is 0 or less.
        return Math.max(metrics.descent - metrics.ascent, 1f);
    }
}
