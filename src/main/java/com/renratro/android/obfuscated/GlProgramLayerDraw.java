/*
 * Unlike most programs here, the setters only store values in fields and nothing reaches GL until
 * draw(), which uploads the stored texture, the background, the intensity and the blend mode in
 * one go. draw() therefore needs the program current, while the setters can be called at any time.
 */
package com.renratro.android.obfuscated;

import android.opengl.GLES20;

import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.constant.BlendMode;

/**
 * Mixes a layer's texture ("u_image") into the image below it ("u_background") with a blend mode
 * ("u_blendMode") at an intensity ("u_intensity").
 */
public class GlProgramLayerDraw extends GlProgram {

    @Nullable
    private GlTexture texture;
    private float intensity = 1f;
    private BlendMode blendMode = BlendMode.NORMAL;
    /**
     * One setting object reused for every draw; its mode is replaced before each bind.
     */
    private final BlendModeSetting blendModeUniform = new BlendModeSetting();

    public GlProgramLayerDraw() {
        super(ShaderIds.vertex_shader_default, ShaderIds.fragment_shader_layer);
    }

    @Nullable
    public GlTexture getTexture() {
        return texture;
    }

    public void setTexture(@Nullable GlTexture texture) {
        this.texture = texture;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public BlendMode getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(BlendMode blendMode) {
        this.blendMode = blendMode;
    }

    /**
     * Passes the layer's texture, the image below it, the blend mode and the intensity to the
     * program, which must be in use on a shape; the shape then draws.
     *
     * @param background the image below the layer, or null to mix with nothing
     */
    public void draw(@Nullable GlTexture background) {
        // With no layer texture set, the input sampler keeps whatever it last held.
        if (texture != null) {
            setInputTexture(texture);
        }
        // A null background likewise leaves u_background at its previous unit; a given background
        // always goes to unit 1.
        if (background != null) {
            GLES20.glUniform1i(getUniform("u_background"), background.bindTexture(1));
        }
        GLES20.glUniform1f(getUniform("u_intensity"), intensity);
        blendModeUniform.setBlendMode(blendMode);
        blendModeUniform.bind(getUniform("u_blendMode"));
    }
}
