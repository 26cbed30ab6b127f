/*
 * Groups fixed int identifiers under attribute names, so code can refer to these values by name.
 */
package com.renratro.android.obfuscated;

public final class AttrIds {
    public static final int alpha = 2130968826;
    public static final int coordinatorLayoutStyle = 2130968998;
    public static final int font = 2130969093;
    public static final int fontProviderAuthority = 2130969095;
    public static final int fontProviderCerts = 2130969096;
    public static final int fontProviderFetchStrategy = 2130969097;
    public static final int fontProviderFetchTimeout = 2130969098;
    public static final int fontProviderPackage = 2130969099;
    public static final int fontProviderQuery = 2130969100;
    public static final int fontStyle = 2130969101;
    public static final int fontVariationSettings = 2130969102;
    public static final int fontWeight = 2130969103;
    public static final int imgly_background_color;
    public static final int imgly_editor_bounding_snap_indicator_color = 2130969151;
    public static final int imgly_editor_position_snap_indicator_color = 2130969152;
    public static final int imgly_editor_rotation_snap_indicator_color = 2130969153;
    public static final int imgly_sprite_handle_line_color = 2130969173;
    public static final int imgly_sprite_handle_thumb_color = 2130969174;
    public static final int imgly_transform_background_color = 2130969182;
    public static final int keylines = 2130969213;
    public static final int layout_anchor = 2130969218;
    public static final int layout_anchorGravity = 2130969219;
    public static final int layout_behavior = 2130969220;
    public static final int layout_dodgeInsetEdges = 2130969223;
    public static final int layout_insetEdge = 2130969224;
    public static final int layout_keyline = 2130969225;
    public static final int statusBarBackground = 2130969382;
    public static final int ttcIndex = 2130969486;

    static {
        // This one field is assigned in the static block instead of at its declaration. That makes
        // it a blank final rather than a compile-time constant, so other classes read it at run
        // time instead of having its value copied in when they are compiled.
        imgly_background_color = 2130969138;
    }
}
