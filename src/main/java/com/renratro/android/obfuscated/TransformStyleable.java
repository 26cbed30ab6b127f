/*
 * Re-exports the CropAspectView styleable array and its stroke and fill colour attribute indexes
 * from the generated R class.
 */
package com.renratro.android.obfuscated;

/**
 * The styleable attributes of the transform tool's views.
 */
public final class TransformStyleable {
    public static final int[] CropAspectView = R.styleable.CropAspectView;
    public static final int CropAspectView_strokeColor = R.styleable.CropAspectView_strokeColor;
    public static final int CropAspectView_fillColor = R.styleable.CropAspectView_fillColor;
}
