package com.renratro.android.obfuscated;

/**
 * Draws a texture onto a shape as it is: the default vertex and fragment shaders, with the
 * texture in the "u_image" sampler.
 */
public class GlProgramShapeDraw extends GlProgram {

    public GlProgramShapeDraw() {
        super(ShaderIds.vertex_shader_default, ShaderIds.fragment_shader_default);
    }
}
