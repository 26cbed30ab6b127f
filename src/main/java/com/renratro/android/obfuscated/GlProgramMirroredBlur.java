package com.renratro.android.obfuscated;

/**
 * The mirrored blur of the focus tool: the default vertex shader with the mirrored blur fragment shader,
 * which samples the levels of the source mip map.
 */
public class GlProgramMirroredBlur extends GlProgram {

    public GlProgramMirroredBlur() {
        super(ShaderIds.vertex_shader_default, R.raw.fragment_shader_mirrored_blur);
    }
}
