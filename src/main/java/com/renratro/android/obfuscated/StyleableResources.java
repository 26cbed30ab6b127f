/*
 * Exposes the SeekSlider styleable array and its attribute indexes from R, for reading the
 * slider's XML attributes.
 */
package com.renratro.android.obfuscated;

/**
 * The styleable attributes of the editor's seek slider.
 */
public final class StyleableResources {
    public static final int[] SeekSlider = R.styleable.SeekSlider;
    /**
     * These are indexes into the SeekSlider array, not attribute ids; each one picks its value out
     * of the TypedArray obtained with that array.
     */
    public static final int SeekSlider_maxValue = R.styleable.SeekSlider_maxValue;
    public static final int SeekSlider_minValue = R.styleable.SeekSlider_minValue;
    public static final int SeekSlider_rangeBackgroundColor = R.styleable.SeekSlider_rangeBackgroundColor;
    public static final int SeekSlider_selectedRangeBackgroundColor = R.styleable.SeekSlider_selectedRangeBackgroundColor;
    public static final int SeekSlider_thumbDrawable = R.styleable.SeekSlider_thumbDrawable;
}
