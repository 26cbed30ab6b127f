/*
 * Holds the list views' styleable constants: each index, such as GridListView_spanSize, is a
 * position in its array, as obtainStyledAttributes returns them in a TypedArray.
 */
package com.renratro.android.obfuscated;

/**
 * The styleable attributes of the editor's list views.
 */
public final class ImglyStyleable {
    public static final int[] GridListView = R.styleable.GridListView;
    public static final int GridListView_spanSize = R.styleable.GridListView_spanSize;
    public static final int[] HorizontalListView = R.styleable.HorizontalListView;
    public static final int HorizontalListView_animateItems = R.styleable.HorizontalListView_animateItems;
}
