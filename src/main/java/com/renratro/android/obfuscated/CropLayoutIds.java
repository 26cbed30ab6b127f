/*
 * Copies the three crop list item layout ids from this package's R class into constants with the
 * same names.
 */
package com.renratro.android.obfuscated;

/**
 * The layouts of the transform tool's list entries.
 */
public final class CropLayoutIds {
    public static final int imgly_list_item_crop = R.layout.imgly_list_item_crop;
    public static final int imgly_list_item_crop_toggle = R.layout.imgly_list_item_crop_toggle;
    public static final int imgly_list_item_crop_mask = R.layout.imgly_list_item_crop_mask;
}
