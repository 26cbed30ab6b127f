/*
 * Holds the layout resource id of an option entry, read from this package's R.
 */
package com.renratro.android.obfuscated;

/**
 * The layout of the text tool's option entries.
 */
public final class Layouts {
    public static final int imgly_list_item_option = R.layout.imgly_list_item_option;
}
