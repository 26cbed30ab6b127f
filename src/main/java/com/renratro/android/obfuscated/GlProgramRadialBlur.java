package com.renratro.android.obfuscated;

/**
 * The radial blur of the focus tool: the default vertex shader with the radial blur fragment shader,
 * which samples the levels of the source mip map.
 */
public class GlProgramRadialBlur extends GlProgram {

    public GlProgramRadialBlur() {
        super(ShaderIds.vertex_shader_default, R.raw.fragment_shader_radial_blur);
    }
}
