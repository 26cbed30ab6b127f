/*
 * Combines a texture-type flag with the geometry uniforms of the crop-mask shader. The flag is
 * held in a field and uploaded only inside use(), so it must be chosen before the program is made
 * current; every other setter uploads at once and therefore needs the program already current.
 * Rects go as left, top, width and height, and the Android Matrix is transposed into column-major
 * order through two reused nine-element scratch arrays.
 */
package com.renratro.android.obfuscated;

import android.graphics.Matrix;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * Masks the image outside a circle: the default vertex shader with the crop-mask fragment shader,
 * which keeps what lies within the outer radius around the centre (both in image pixels) and
 * fades the rest out by the intensity.
 */
public class GlProgramCropMask extends GlProgram {

    /**
     * Row-major values as Matrix.getValues fills them; matrix below holds their transpose.
     */
    private final float[] values = new float[9];
    private final float[] matrix = new float[9];
    private int textureType = GLES20.GL_TEXTURE_2D;

    public GlProgramCropMask() {
        super(ShaderIds2.vertex_shader_default, ShaderIds2.fragment_shader_crop_mask);
    }

    /**
     * @param textureType the type of the input texture, GL_TEXTURE_2D or GL_TEXTURE_EXTERNAL_OES;
     *                    set before {@link #use()}
     */
    public void setTextureType(int textureType) {
        this.textureType = textureType;
    }

    @Override
    public void use() {
        super.use();
        // Any type other than GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_2D included, sends 0.
        GLES20.glUniform1i(getUniform("u_externalTexture"), textureType == GLES11Ext.GL_TEXTURE_EXTERNAL_OES ? 1 : 0);
    }

    /**
     * @param region     the part of the image that is drawn, in image pixels
     * @param imageRect  the whole image, in image pixels
     * @param width      the width of the output in pixels
     * @param height     the height of the output in pixels
     */
    public void setRegion(MultiRect region, MultiRect imageRect, int width, int height) {
        // Width and height are sent rather than right and bottom: a region from 100, 50 to 300,
        // 250 goes as (100, 50, 200, 200).
        GLES20.glUniform4f(getUniform("u_region"), region.left, region.top, region.width(), region.height());
        GLES20.glUniform4f(getUniform("u_imageRect"), imageRect.left, imageRect.top, imageRect.width(), imageRect.height());
        GLES20.glUniform2f(getUniform("u_outputSize"), width, height);
    }

    /**
     * @param transformation from image pixels to crop space; given to the shader column-major
     */
    public void setTransformation(Matrix transformation) {
        transformation.getValues(values);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // The x translation sits at getValues index 2 (row 0, column 2) and is written to
                // matrix index 6, the start of the third GL column.
                matrix[column * 3 + row] = values[row * 3 + column];
            }
        }
        GLES20.glUniformMatrix3fv(getUniform("u_transformation"), 1, false, matrix, 0);
    }

    public void setSize(int width, int height) {
        GLES20.glUniform2f(getUniform("u_size"), width, height);
    }

    public void setOuterRadius(float radius) {
        GLES20.glUniform1f(getUniform("u_outerRadius"), radius);
    }

    public void setIntensity(float intensity) {
        GLES20.glUniform1f(getUniform("u_intensity"), intensity);
    }

    public void setCenter(float x, float y) {
        GLES20.glUniform2f(getUniform("u_center"), x, y);
    }
}
