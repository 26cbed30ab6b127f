/*
 * Two independent parts. An instance holds one anti-aliased TextPaint whose font metrics give the
 * line height, and a static factory builds an input filter that rewrites line breaks and tabs.
 */
package com.renratro.android.obfuscated;

import android.graphics.Paint;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextPaint;

/**
 * Helpers of the text design input: a filter for the typed text, and the paint that measures the
 * input's lines.
 */
public class TextDesignHelper {

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public TextPaint getTextPaint() {
        return textPaint;
    }

    /**
     * @return the height of one line of the input in pixels: from the ascent to the descent of the
     * paint's font, at least one pixel
     */
    public float getScale() {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // ascent is negative, so the difference adds both parts: for ascent -28 and descent 7 the
        // result is 35. The value follows whatever size a caller has set on the paint returned by
        // getTextPaint.
        return Math.max(1f, metrics.descent - metrics.ascent);
    }

    /**
     * A text design lays its lines out itself, so the input takes no line breaks or tabs: each one
     * typed or pasted becomes a space.
     */
    public static InputFilter createInputFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (c == '\n' || c == '\t') {
                        // The replacement is character for character, so the length is kept and a
                        // newline between a and b comes out as "a b"; toString drops any spans of
                        // pasted text.
                        return source.subSequence(start, end).toString().replace('\n', ' ').replace('\t', ' ');
                    }
                }
                // null keeps the text as typed
                return null;
            }
        };
    }
}
