/*
 * Collects the string resource ids for the labels of the sticker tool's options and for the shared
 * undo and redo buttons, one constant per label, each named after its R.string entry. The class
 * only mirrors those ids and holds no state. Whoever shows a label resolves it with its own
 * context, so the text follows the current locale.
 */
package com.renratro.android.obfuscated;

/**
 * The labels of the sticker tool's options.
 */
public final class PesdkStrings {
    public static final int pesdk_common_button_redo = R.string.pesdk_common_button_redo;
    public static final int pesdk_common_button_undo = R.string.pesdk_common_button_undo;
    /**
     * Each value is an id, not text; resolving it against a context picks the translation for that
     * context's locale.
     */
    public static final int pesdk_sticker_button_add = R.string.pesdk_sticker_button_add;
    public static final int pesdk_sticker_button_brightness = R.string.pesdk_sticker_button_brightness;
    public static final int pesdk_sticker_button_bringToFront = R.string.pesdk_sticker_button_bringToFront;
    public static final int pesdk_sticker_button_color = R.string.pesdk_sticker_button_color;
    public static final int pesdk_sticker_button_contrast = R.string.pesdk_sticker_button_contrast;
    public static final int pesdk_sticker_button_delete = R.string.pesdk_sticker_button_delete;
    public static final int pesdk_sticker_button_flipH = R.string.pesdk_sticker_button_flipH;
    public static final int pesdk_sticker_button_flipV = R.string.pesdk_sticker_button_flipV;
    public static final int pesdk_sticker_button_opacity = R.string.pesdk_sticker_button_opacity;
    public static final int pesdk_sticker_button_replace = R.string.pesdk_sticker_button_replace;
    public static final int pesdk_sticker_button_saturation = R.string.pesdk_sticker_button_saturation;
    public static final int pesdk_sticker_button_straighten = R.string.pesdk_sticker_button_straighten;
}
