/*
 * Picks a sans-serif typeface for a text style number and sets it on a TextView. apply reads
 * android:textStyle from the view's layout attributes, falling back to the style of the view's
 * current typeface, and hands the number to getTypeface, which passes 0 to 3 straight to the
 * platform and sends anything higher to the medium family.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Gives the app's text views their typeface from the android:textStyle they are laid out with.
 * The styles are Typeface's NORMAL, BOLD, ITALIC and BOLD_ITALIC, plus STYLE_MEDIUM, a weight
 * between normal and bold that the font_style_medium integer names where a build uses it.
 */
public final class FontApplier {

    /**
     * Any style above BOLD_ITALIC asks for the medium weight.
     */
    public static final int STYLE_MEDIUM = 4;

    public static final int[] TEXT_STYLE_ATTRS = {android.R.attr.textStyle};

    /**
     * The typeface for a style, from the platform's sans-serif family. Returns null only for a
     * family the platform lacks, and callers then keep their default.
     */
    @Nullable
    public static Typeface getTypeface(@NonNull Context context, int style) {
        // BOLD_ITALIC is 3, so 4 (STYLE_MEDIUM) or more gives the medium family at normal style;
        // the context is not used for the choice.
        if (style > Typeface.BOLD_ITALIC) {
            return Typeface.create("sans-serif-medium", Typeface.NORMAL);
        }
        return Typeface.create(Typeface.SANS_SERIF, style);
    }

    /**
     * Sets the typeface for the style the view is laid out with; a view without one keeps the
     * style its typeface already has.
     */
    public static void apply(@NonNull TextView textView, @NonNull Context context, @Nullable AttributeSet attrs) {
        int style = textView.getTypeface() != null ? textView.getTypeface().getStyle() : Typeface.NORMAL;
        if (attrs != null) {
            // Only one attribute is asked for, so index 0 is textStyle; the TypedArray is recycled
            // in finally even if getInt throws.
            TypedArray array = context.obtainStyledAttributes(attrs, TEXT_STYLE_ATTRS);
            try {
                style = array.getInt(0, style);
            } finally {
                array.recycle();
            }
        }
        Typeface typeface = getTypeface(context, style);
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }
}
