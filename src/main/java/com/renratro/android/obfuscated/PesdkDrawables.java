/*
 * Collects the drawable resource ids of the sticker tool's option icons as constants, one per
 * icon, each named after its R.drawable entry. The class only mirrors those ids and holds no
 * state. Whoever builds the option entries passes an id to a view, which loads the image with its
 * own context.
 */
package com.renratro.android.obfuscated;

/**
 * The icons of the sticker tool's options.
 */
public final class PesdkDrawables {
    public static final int imgly_icon_default_color_bg = R.drawable.imgly_icon_default_color_bg;
    public static final int imgly_icon_delete = R.drawable.imgly_icon_delete;
    public static final int imgly_icon_option_flip_horizontal = R.drawable.imgly_icon_option_flip_horizontal;
    public static final int imgly_icon_option_flip_vertical = R.drawable.imgly_icon_option_flip_vertical;
    public static final int imgly_icon_option_opacity = R.drawable.imgly_icon_option_opacity;
    public static final int imgly_icon_option_sticker_brightness = R.drawable.imgly_icon_option_sticker_brightness;
    public static final int imgly_icon_option_sticker_contrast = R.drawable.imgly_icon_option_sticker_contrast;
    public static final int imgly_icon_option_sticker_saturation = R.drawable.imgly_icon_option_sticker_saturation;
    public static final int imgly_icon_replace = R.drawable.imgly_icon_replace;
    public static final int imgly_icon_straighten = R.drawable.imgly_icon_straighten;
    public static final int imgly_icon_to_front = R.drawable.imgly_icon_to_front;
}
