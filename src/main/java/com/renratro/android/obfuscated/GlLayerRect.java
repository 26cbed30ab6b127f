package com.renratro.android.obfuscated;

import android.graphics.RectF;

import androidx.annotation.Nullable;

/**
 * The rect of a layer (a sticker, a text, an overlay) on its render target: the layer's bounds,
 * moved by the layer's matrix, placed in GL coordinates of the target region.
 */
public class GlLayerRect extends GlRect {

    private final float[] corners = new float[8];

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
     * @param bounds the rect, in pixels of the render target
     * @param matrix a transformation of the rect, or null for none
     * @param targetWidth the width of the render target in pixels
     * @param targetHeight the height of the render target in pixels
     */
    public void setShape(RectF bounds, @Nullable TransformMatrix matrix, int targetWidth, int targetHeight) {
        setShape(bounds, matrix, new RectF(0, 0, targetWidth, targetHeight));
    }
}
