/*
 * Holds the layout resource id used to inflate each entry of the sticker tool's option list.
 */
package com.renratro.android.obfuscated;

/**
 * The layout of the sticker tool's option entries.
 */
public final class PesdkLayouts {
    public static final int imgly_list_item_option = R.layout.imgly_list_item_option;
}
