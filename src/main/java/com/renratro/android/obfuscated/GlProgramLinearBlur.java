package com.renratro.android.obfuscated;

/**
 * The linear blur of the focus tool: the default vertex shader with the linear blur fragment shader,
 * which samples the levels of the source mip map.
 */
public class GlProgramLinearBlur extends GlProgram {

    public GlProgramLinearBlur() {
        super(ShaderIds.vertex_shader_default, R.raw.fragment_shader_linear_blur);
    }
}
