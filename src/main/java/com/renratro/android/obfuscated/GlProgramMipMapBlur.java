/*
 * Holds the state shared by the focus blurs: the radius, the current source and how its levels are
 * sampled are kept in fields with getters, while every other value goes straight to a uniform.
 * Subclasses add only their shader resources and their own shape uniforms. Order matters:
 * setVirtualTexture must come before setSourceTexture, because the level count is uploaded only
 * there.
 */
package com.renratro.android.obfuscated;

import android.graphics.RectF;
import android.opengl.GLES20;

import androidx.annotation.Nullable;

import ly.img.android.opengl.textures.GlVirtualMipMapTexture;

/**
 * Base of the focus tool's blur programs: they sample the levels of a {@link GlVirtualMipMapTexture}
 * (its frame buffers and their padding) instead of a single input texture, and blur by a radius in
 * pixels. Start a pass with begin(), set the inputs, then draw(); a setter needs the program in use.
 */
public abstract class GlProgramMipMapBlur extends GlProgram {

    private float radius;
    @Nullable
    private GlVirtualMipMapTexture sourceTexture;
    /**
     * Read back through getTextureType; this class never sends it as a uniform.
     */
    private GlVirtualMipMapTexture.VirtualTextureType textureType = GlVirtualMipMapTexture.VirtualTextureType.TEXTURE_CHOICE;
    /**
     * One level until setVirtualTexture says otherwise.
     */
    private int levelCount = 1;

    public GlProgramMipMapBlur(int vertexShaderRes, int fragmentShaderRes) {
        super(vertexShaderRes, fragmentShaderRes);
    }

    /**
     * Sets how the levels are sampled and how many there are; they are passed with the next
     * source texture.
     */
    public void setVirtualTexture(GlVirtualMipMapTexture.VirtualTextureType textureType, int levelCount) {
        this.textureType = textureType;
        this.levelCount = levelCount;
    }

    public GlVirtualMipMapTexture.VirtualTextureType getTextureType() {
        return textureType;
    }

    /**
     * @param region  the requested region of the image
     * @param visible the image rect on the screen
     * @param width   the source width in pixels
     * @param height  the source height in pixels
     */
    public void setRegion(RectF region, RectF visible, int width, int height) {
        // Rects go as left, top, right, bottom, unlike the crop-mask program, which sends width
        // and height.
        GLES20.glUniform4f(getUniform("u_region"), region.left, region.top, region.right, region.bottom);
        GLES20.glUniform4f(getUniform("u_visibleRect"), visible.left, visible.top, visible.right, visible.bottom);
        GLES20.glUniform2f(getUniform("u_sourceSize"), width, height);
    }

    public void setSize(int width, int height) {
        GLES20.glUniform2f(getUniform("u_size"), width, height);
    }

    /**
     * Sets the part of the source to sample, as the padding left, top, right and bottom in parts of
     * the frame buffer; all zero for the whole source.
     */
    public void setSourceRect(float left, float top, float right, float bottom) {
        GLES20.glUniform4f(getUniform("u_sourceRect"), left, top, right, bottom);
    }

    public void setOrigin(float x, float y) {
        GLES20.glUniform2f(getUniform("u_origin"), x, y);
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        // Stored as well as uploaded, so getRadius reports the last value even while another
        // program is current.
        this.radius = radius;
        GLES20.glUniform1f(getUniform("u_radius"), radius);
    }

    @Nullable
    public GlVirtualMipMapTexture getSourceTexture() {
        return sourceTexture;
    }

    /**
     * Binds the levels of the mip map (from unit 0 on) and passes their sizes and padding.
     */
    public void setSourceTexture(GlVirtualMipMapTexture texture) {
        sourceTexture = texture;
        texture.bindLayers(getUniform("u_layers"), 0);
        // Eight vec4s, so 32 floats are read from the start of the offsets array.
        GLES20.glUniform4fv(getUniform("u_pixelOffsets"), 8, texture.getPixelOffsets(), 0);
        // Uses the level count of the last setVirtualTexture call; changing it later has no effect
        // until this method runs again.
        GLES20.glUniform1i(getUniform("u_levelCount"), levelCount);
    }
}
