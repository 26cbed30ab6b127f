/*
 * A mutable holder of one row's font, alignment and color. The font and alignment come from the
 * constructor, and the color always starts as white until setColor changes it.
 */
package com.renratro.android.obfuscated;

import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/**
 * How one row of a text design is set: its font, alignment and colour.
 */
public class TextAttributes {

    @NonNull
    private TextStyle font;
    @NonNull
    private Paint.Align alignment;
    @ColorInt
    private int color;

    public TextAttributes(@NonNull TextStyle font) {
        // Alignment defaults to Paint.Align.LEFT when only a font is given.
        this(font, Paint.Align.LEFT);
    }

    public TextAttributes(@NonNull TextStyle font, @NonNull Paint.Align alignment) {
        this.font = font;
        this.alignment = alignment;
        this.color = Color.WHITE;
    }

    @NonNull
    public TextStyle getFont() {
        return font;
    }

    public void setFont(@NonNull TextStyle font) {
        this.font = font;
    }

    @NonNull
    public Paint.Align getAlignment() {
        return alignment;
    }

    public void setAlignment(@NonNull Paint.Align alignment) {
        this.alignment = alignment;
    }

    @ColorInt
    public int getColor() {
        return color;
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
    }
}
