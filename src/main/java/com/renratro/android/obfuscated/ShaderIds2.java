/*
 * Holds shader resource ids as int constants, grouped into vertex and fragment shaders. The last
 * three are assigned in a static block rather than at declaration, so Java does not treat them as
 * compile-time constants. As a result, other classes read them at run time instead of inlining
 * them, and they cannot serve as switch case labels.
 */
package com.renratro.android.obfuscated;

public final class ShaderIds2
{
    public static final int vertex_shader_default             = 2131820571;
    public static final int vertex_shader_fragcoord           = 2131820572;
    public static final int vertex_shader_layer               = 2131820573;
    public static final int vertex_shader_particle            = 2131820575;
    public static final int vertex_shader_tile                = 2131820576;

    public static final int fragment_shader_default           = 2131820551;
    public static final int fragment_shader_crop_mask         = 2131820549;
    public static final int fragment_shader_layer             = 2131820557;
    public static final int fragment_shader_sticker           = 2131820565;
    public static final int fragment_shader_tile              = 2131820566;
    public static final int fragment_shader_debug             = 2131820550;
    public static final int fragment_shader_shift_order_and_convert_to_yuv= 2131820564;
    public static final int fragment_shader_prepare_png_data  = 2131820560;

    public static final int fragment_shader_jpeg              = 2131820556;

    /**
     * As blank finals, these must each be assigned exactly once in the static block below, or the
     * class does not compile.
     */
    public static final int fragment_shader_adjust;
    public static final int fragment_shader_clarity;
    public static final int fragment_shader_sharpness;
    static
    {

        fragment_shader_adjust    = 2131820545;
        fragment_shader_clarity   = 2131820548;
        fragment_shader_sharpness = 2131820563;
    }
}
