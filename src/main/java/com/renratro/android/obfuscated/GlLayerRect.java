package com.renratro.android.obfuscated;

import android.graphics.RectF;
import android.opengl.GLES20;

import androidx.annotation.Nullable;

/**
 * The rect of a layer (a sticker, a text, an overlay) on its render target: the layer's bounds,
 * moved by the layer's matrix, placed in GL coordinates of the target region.
 */
public class GlLayerRect extends GlRect {

    private final float[] corners = new float[8];
    private final float[] clip = new float[]{0f, 0f, 1f, 1f};

    public GlLayerRect() {
        super(GlShapeDefaults.VERTICES, false);
    }

    /**
     * @param bounds the layer's rect, in image coordinates
     * @param matrix the layer's transformation, or null for none
     * @param target the region of the image the render target shows
     */
    public void setShape(RectF bounds, @Nullable TransformMatrix matrix, RectF target) {
        // The corners in triangle-strip order: bottom left, bottom right, top left, top right
        // (image y grows downwards).
        corners[0] = bounds.left;
        corners[1] = bounds.bottom;
        corners[2] = bounds.right;
        corners[3] = bounds.bottom;
        corners[4] = bounds.left;
        corners[5] = bounds.top;
        corners[6] = bounds.right;
        corners[7] = bounds.top;
        if (matrix != null) {
            matrix.mapPoints(corners);
        }
        for (int i = 0; i < corners.length; i += 2) {
            corners[i] = (corners[i] - target.left) / target.width() * 2f - 1f;
            corners[i + 1] = 1f - (corners[i + 1] - target.top) / target.height() * 2f;
        }
        setVertices(corners);
    }

    /**
     * Sets the part of the layer that is drawn, the clip, in the layer's texture coordinates (0..1
     * over its bounds); the layer's program gets it as "u_layerClip" when the rect is enabled.
     *
     * @param bounds the layer's rect, in image coordinates
     * @param matrix the layer's transformation, or null for none
     * @param clip   the rect outside which nothing is drawn, in the same coordinates as the target
     */
    public void setClip(RectF bounds, @Nullable TransformMatrix matrix, RectF clip) {
        float[] points = new float[]{clip.left, clip.top, clip.right, clip.bottom};
        if (matrix != null) {
            TransformMatrix inverted = matrix.obtainInverted();
            inverted.mapPoints(points);
            inverted.recycle();
        }
        for (int i = 0; i < points.length; i += 2) {
            this.clip[i] = (points[i] - bounds.left) / bounds.width();
            this.clip[i + 1] = (points[i + 1] - bounds.top) / bounds.height();
        }
    }

    @Override
    public void enable(GlProgram program) {
        super.enable(program);
        GLES20.glUniform4fv(program.getUniform("u_layerClip"), 1, clip, 0);
    }

    /**
     * @param bounds the rect, in pixels of the render target
     * @param matrix a transformation of the rect, or null for none
     * @param targetWidth the width of the render target in pixels
     * @param targetHeight the height of the render target in pixels
     */
    public void setShape(RectF bounds, @Nullable TransformMatrix matrix, int targetWidth, int targetHeight) {
        setShape(bounds, matrix, new RectF(0, 0, targetWidth, targetHeight));
    }
}
