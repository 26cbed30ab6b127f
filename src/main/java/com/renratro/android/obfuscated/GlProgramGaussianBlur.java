/*
 * Only selects the shader pair; the source levels, radius and region come from the inherited
 * GlProgramMipMapBlur setters.
 */
package com.renratro.android.obfuscated;

/**
 * The gaussian blur of the focus tool: the default vertex shader with the gaussian blur fragment shader,
 * which samples the levels of the source mip map.
 */
public class GlProgramGaussianBlur extends GlProgramMipMapBlur {

    public GlProgramGaussianBlur() {
        super(ShaderIds.vertex_shader_default, R.raw.fragment_shader_gaussian_blur);
    }
}
