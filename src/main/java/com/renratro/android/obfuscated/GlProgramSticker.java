package com.renratro.android.obfuscated;

/**
 * Draws a sticker or text texture onto its layer rect: the layer vertex shader with the sticker
 * fragment shader.
 */
public class GlProgramSticker extends GlProgram {

    public GlProgramSticker() {
        super(ShaderIds.vertex_shader_layer, ShaderIds.fragment_shader_sticker);
    }
}
