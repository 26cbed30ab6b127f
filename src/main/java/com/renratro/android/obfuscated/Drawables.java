/*
 * Gathers drawable ids under short static names. The class has no methods and, being final, cannot
 * be extended.
 */
package com.renratro.android.obfuscated;

/**
 * The icons of the text tool's options.
 */
public final class Drawables {
    public static final int imgly_icon_delete = R.drawable.imgly_icon_delete;
    public static final int imgly_icon_font = R.drawable.imgly_icon_font;
    public static final int imgly_icon_option_bring_to_front = R.drawable.imgly_icon_option_bring_to_front;
    public static final int imgly_icon_option_flip_horizontal = R.drawable.imgly_icon_option_flip_horizontal;
    public static final int imgly_icon_option_flip_vertical = R.drawable.imgly_icon_option_flip_vertical;
}
