/*
 * Wraps one GL texture whose name is made lazily. bind, or a direct call to getTextureId,
 * generates the name on first use, binds it and applies the stored filter and wrap values. For an
 * external target it also creates the SurfaceTexture and Surface, sized from width and height. The
 * filter and wrap setters push new values to GL at once only when a name exists; otherwise
 * creation applies them. onRelease undoes creation, so the next getTextureId makes a fresh
 * texture. Every GL call here needs the context current on the calling thread.
 */
package com.renratro.android.obfuscated;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import androidx.annotation.Nullable;

/**
 * A GL texture: its name, its target (2D or external) and its sampling parameters. The name is
 * made when the texture is first bound on the GL thread. An external texture also gets a
 * SurfaceTexture then, and a Surface that producers (a video decoder, a camera) draw into.
 */
public abstract class GlTexture extends GlObject {

    /**
     * GL_MAX_TEXTURE_SIZE of the device, read once.
     */
    private static int maxSize = 0;

    /**
     * 0 means no name has been generated yet; glGenTextures never hands out 0.
     */
    protected int textureHandle = 0;
    protected int textureType = GLES20.GL_TEXTURE_2D;

    protected int minFilter = GLES20.GL_LINEAR;
    protected int magFilter = GLES20.GL_LINEAR;
    protected int wrapS = GLES20.GL_CLAMP_TO_EDGE;
    protected int wrapT = GLES20.GL_CLAMP_TO_EDGE;

    /**
     * getTextureId gives these to the SurfaceTexture of an external texture as its default buffer
     * size. With the no-argument constructor that size is 1 by 1.
     */
    protected int width;
    protected int height;

    @Nullable
    private SurfaceTexture surfaceTexture;
    @Nullable
    private Surface surface;

    public GlTexture() {
        this(1, 1);
    }

    public GlTexture(int width, int height) {
        this(width, height, GLES20.GL_TEXTURE_2D);
    }

    /**
     * @param textureType GL_TEXTURE_2D or GL_TEXTURE_EXTERNAL_OES
     */
    public GlTexture(int width, int height, int textureType) {
        this.width = width;
        this.height = height;
        this.textureType = textureType;
    }

    /**
     * Sets the size in pixels.
     */
    public void changeSize(int width, int height) {
        // Only the fields change. An existing SurfaceTexture keeps the buffer size it got when it
        // was made.
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * @return the GL name of the texture, made on first call
     */
    public int getTextureId() {
        if (textureHandle == 0) {
            int[] handles = new int[1];
            GLES20.glGenTextures(1, handles, 0);
            textureHandle = handles[0];
            // glTexParameteri acts on whatever texture is bound to the target, so the new name is
            // bound first. It stays bound on the active unit afterwards.
            GLES20.glBindTexture(textureType, textureHandle);
            applyParameters();
            if (isExternalTexture()) {
                SurfaceTexture newSurfaceTexture = new SurfaceTexture(textureHandle);
                // Producers that draw without choosing a size get buffers of width by height.
                newSurfaceTexture.setDefaultBufferSize(width, height);
                surface = new Surface(newSurfaceTexture);
                surfaceTexture = newSurfaceTexture;
            }
        }
        return textureHandle;
    }

    /**
     * @return whether the texture has been made on the GL thread
     */
    public boolean isReady() {
        return textureHandle != 0;
    }

    /**
     * @return the SurfaceTexture of an external texture, null before it is made
     */
    @Nullable
    public SurfaceTexture surfaceTexture() {
        return surfaceTexture;
    }

    /**
     * @return the Surface producers draw into, null before the external texture is made
     */
    @Nullable
    public Surface surface() {
        return surface;
    }

    /**
     * Latches the newest frame of the SurfaceTexture into the external texture; GL thread only.
     */
    public void updateTexImage() {
        // Does nothing for a 2D texture or before the first getTextureId.
        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
        }
    }

    public int getTextureType() {
        return textureType;
    }

    /**
     * @param textureType GL_TEXTURE_2D or GL_TEXTURE_EXTERNAL_OES
     */
    public void setTextureType(int textureType) {
        // The target is read when the name is first made. Setting it to GL_TEXTURE_EXTERNAL_OES
        // has to happen before then for the SurfaceTexture and Surface to be created.
        this.textureType = textureType;
    }

    /**
     * @return whether the texture is an external (camera or video) texture, which shaders sample
     * with samplerExternalOES
     */
    public boolean isExternalTexture() {
        return textureType == GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    /**
     * Sets the minifying filter; the magnifying filter takes the same value, or GL_LINEAR for a
     * mipmap filter, which GL allows only for minifying.
     */
    public void setFilter(int filter) {
        // The current wrapS is reused for both axes, so a different wrapT is replaced by it.
        setFilterAndWrap(filter, wrapS);
    }

    public void setFilterAndWrap(int filter, int wrap) {
        minFilter = filter;
        // For example, GL_NEAREST gives GL_NEAREST for both filters. GL_LINEAR_MIPMAP_LINEAR or
        // GL_NEAREST_MIPMAP_NEAREST give a GL_LINEAR magnifying filter.
        magFilter = (filter == GLES20.GL_NEAREST) ? GLES20.GL_NEAREST : GLES20.GL_LINEAR;
        wrapS = wrap;
        wrapT = wrap;
        // Without a name, nothing is sent; getTextureId applies the stored values when it makes
        // the texture. With a name, the texture is left bound on the active unit.
        if (textureHandle != 0) {
            GLES20.glBindTexture(textureType, textureHandle);
            applyParameters();
        }
    }

    /**
     * Sets the minifying and magnifying filters apart, and the wrap mode.
     */
    public void setFilterAndWrap(int minFilter, int magFilter, int wrap) {
        // This may already send the parameters once with the derived magnifying filter. The lines
        // after it replace that filter and send the parameters again, so the magFilter given here
        // wins.
        setFilterAndWrap(minFilter, wrap);
        this.magFilter = magFilter;
        if (textureHandle != 0) {
            GLES20.glBindTexture(textureType, textureHandle);
            applyParameters();
        }
    }

    protected void applyParameters() {
        GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
        GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_WRAP_S, wrapS);
        GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_WRAP_T, wrapT);
    }

    /**
     * Binds the texture to the texture unit (0 for GL_TEXTURE0, ...).
     */
    public void bind(int unit) {
        // The unit constants are consecutive, so unit 2 selects GL_TEXTURE2.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        // Binding is where the texture first comes into being, inside the unit just made active.
        GLES20.glBindTexture(textureType, getTextureId());
    }

    /**
     * Binds the texture to the texture unit.
     *
     * @return the unit, the value a sampler uniform takes
     */
    public int bindTexture(int unit) {
        // Returning the unit lets a caller pass it straight to glUniform1i for the sampler.
        bind(unit);
        return unit;
    }

    @Override
    protected void onRelease() {
        // The Surface is released before its SurfaceTexture, and both before the texture they read
        // from is deleted. Resetting each one to null or 0 makes a second release do nothing.
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (textureHandle != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureHandle}, 0);
            textureHandle = 0;
        }
    }

    /**
     * @return the largest texture side the device takes (GL_MAX_TEXTURE_SIZE); to be called on a
     * GL thread
     */
    public static int getMaxSize() {
        // Cached in a static shared by every texture; 0 means not read yet. The first call needs a
        // current GL context.
        if (maxSize == 0) {
            int[] size = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0);
            maxSize = size[0];
        }
        return maxSize;
    }
}
