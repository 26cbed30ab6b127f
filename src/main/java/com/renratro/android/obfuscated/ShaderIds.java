/*
 * Holds fixed Android resource ids for fragment and vertex shader resources, one constant per
 * shader.
 */
package com.renratro.android.obfuscated;

public final class ShaderIds {
    /**
     * These static final int constants are inlined into any class that uses them at compile time.
     * Changing a value therefore requires recompiling those classes.
     */
    public static final int fragment_shader_crop_mask = 2131820549;
    public static final int fragment_shader_debug = 2131820550;
    public static final int fragment_shader_default = 2131820551;
    public static final int fragment_shader_jpeg = 2131820556;
    public static final int fragment_shader_layer = 2131820557;
    public static final int fragment_shader_prepare_png_data = 2131820560;
    public static final int fragment_shader_shift_order_and_convert_to_yuv = 2131820564;
    public static final int fragment_shader_sticker = 2131820565;
    public static final int fragment_shader_tile = 2131820566;
    public static final int vertex_shader_default = 2131820571;
    public static final int vertex_shader_fragcoord = 2131820572;
    public static final int vertex_shader_layer = 2131820573;
    public static final int vertex_shader_particle = 2131820575;
    public static final int vertex_shader_tile = 2131820576;
}
