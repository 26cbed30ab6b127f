/*
 * Exposes the R.string ids for the text tool's buttons under one class: undo and redo, then add,
 * alignment, colours, ordering, delete, edit, flips, font and straighten. Each constant is copied
 * from R, so it follows the resources the app is built with.
 */
package com.renratro.android.obfuscated;

/**
 * The strings of the text tool's options.
 */
public final class Strings {
    /**
     * Undo and redo come from the pesdk_common set rather than the text tool's own pesdk_text set.
     */
    public static final int pesdk_common_button_redo = R.string.pesdk_common_button_redo;
    public static final int pesdk_common_button_undo = R.string.pesdk_common_button_undo;
    public static final int pesdk_text_button_add = R.string.pesdk_text_button_add;
    public static final int pesdk_text_button_alignment = R.string.pesdk_text_button_alignment;
    public static final int pesdk_text_button_backgroundColor = R.string.pesdk_text_button_backgroundColor;
    public static final int pesdk_text_button_bringToFront = R.string.pesdk_text_button_bringToFront;
    public static final int pesdk_text_button_color = R.string.pesdk_text_button_color;
    public static final int pesdk_text_button_delete = R.string.pesdk_text_button_delete;
    public static final int pesdk_text_button_edit = R.string.pesdk_text_button_edit;
    public static final int pesdk_text_button_flipH = R.string.pesdk_text_button_flipH;
    public static final int pesdk_text_button_flipV = R.string.pesdk_text_button_flipV;
    public static final int pesdk_text_button_font = R.string.pesdk_text_button_font;
    public static final int pesdk_text_button_straighten = R.string.pesdk_text_button_straighten;
}
