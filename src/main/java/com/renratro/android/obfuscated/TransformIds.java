/*
 * Re-exports four view ids from the generated R class as constants that list entry code can read
 * from here.
 */
package com.renratro.android.obfuscated;

/**
 * The ids of the views the transform tool's list entries look up.
 */
public final class TransformIds {
    public static final int contentHolder = R.id.contentHolder;
    public static final int label = R.id.label;
    public static final int icon = R.id.icon;
    public static final int aspectImage = R.id.aspectImage;
}
