package com.hw.photomovie.segment;

import android.graphics.Rect;
import android.graphics.RectF;

import com.hw.photomovie.opengl.BitmapHolder;
import com.hw.photomovie.opengl.GLESCanvas;
import com.hw.photomovie.util.ScaleType;

/**
 * Stand-in for a part of PhotoMovie (com.hw.photomovie), which no registry serves here: one loaded
 * photo of a copied segment in com.renratro.android.obfuscated, with the part of it that is drawn
 * into the segment's bounds.
 */
public class SourceState {

    public ScaleType scaleType = ScaleType.CENTER_CROP;
    public BitmapHolder holder;

    /**
     * The whole photo, in pixels.
     */
    public final Rect sourceRect = new Rect();

    /**
     * The part of the photo that is drawn.
     */
    public final Rect clipBounds = new Rect();

    /**
     * The rectangle the photo is drawn into.
     */
    public final RectF destination = new RectF();

    public boolean isReady() {
        return holder != null && holder.isValid();
    }

    /**
     * Fits the photo to new bounds. With CENTER_CROP the drawn part is the largest centred part of
     * the photo with the bounds' aspect ratio, so the photo fills them and the overflow is cut off.
     */
    public void updateBounds(RectF bounds) {
        destination.set(bounds);
        clipBounds.set(sourceRect);
        if (scaleType != ScaleType.CENTER_CROP || bounds.width() <= 0 || bounds.height() <= 0
                || sourceRect.width() <= 0 || sourceRect.height() <= 0) {
            return;
        }
        float boundsRatio = bounds.width() / bounds.height();
        float sourceRatio = sourceRect.width() / (float) sourceRect.height();
        if (sourceRatio > boundsRatio) {
            int width = Math.round(sourceRect.height() * boundsRatio);
            int left = sourceRect.left + (sourceRect.width() - width) / 2;
            clipBounds.set(left, sourceRect.top, left + width, sourceRect.bottom);
        } else {
            int height = Math.round(sourceRect.width() / boundsRatio);
            int top = sourceRect.top + (sourceRect.height() - height) / 2;
            clipBounds.set(sourceRect.left, top, sourceRect.right, top + height);
        }
    }

    /**
     * @return true when the photo is loaded and its rectangle overlaps the canvas
     */
    public boolean isVisibleIn(GLESCanvas parent) {
        return isReady() && destination.intersects(0, 0, parent.getWidth(), parent.getHeight());
    }
}
