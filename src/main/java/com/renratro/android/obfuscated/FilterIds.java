/*
 * Re-exports the R.id values of the filter list entry views as constants in this package.
 */
package com.renratro.android.obfuscated;

/**
 * The ids of the views the filter tool's list entries look up.
 */
public final class FilterIds {
    public static final int contentHolder = R.id.contentHolder;
    public static final int label = R.id.label;
    public static final int value = R.id.value;
    public static final int filterPreview = R.id.filterPreview;
}
