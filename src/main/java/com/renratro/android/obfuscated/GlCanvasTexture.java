package com.renratro.android.obfuscated;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.annotation.Nullable;

/**
 * A texture drawn with a {@link Canvas}: lock its canvas, draw, unlock it; the drawing is uploaded
 * on the GL thread at the next bind. The canvas draws into a bitmap of the texture's size.
 */
public class GlCanvasTexture extends GlBitmapTexture implements ValidTexture {

    @Nullable
    private Bitmap canvasBitmap;
    private boolean valid = false;

    public GlCanvasTexture(int width, int height) {
        super();
        changeSize(width, height);
    }

    /**
     * Sets the size in pixels; the content is lost until it is drawn again at the new size.
     */
    @Override
    public synchronized void changeSize(int width, int height) {
        if (width != this.width || height != this.height) {
            valid = false;
        }
        super.changeSize(width, height);
    }

    /**
     * @return a canvas over the texture at its current size, or null if no bitmap of that size
     * can be made; call {@link #unlockCanvas()} when done
     */
    @Nullable
    public synchronized Canvas lockCanvas() {
        int canvasWidth = Math.max(1, width);
        int canvasHeight = Math.max(1, height);
        Bitmap bitmap = canvasBitmap;
        if (bitmap == null || bitmap.getWidth() != canvasWidth || bitmap.getHeight() != canvasHeight) {
            try {
                bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                return null;
            }
            canvasBitmap = bitmap;
        }
        return new Canvas(bitmap);
    }

    /**
     * Hands the drawing made on the locked canvas to the texture.
     */
    public synchronized void unlockCanvas() {
        if (canvasBitmap != null) {
            setBitmap(canvasBitmap);
            canvasBitmap = null;
            valid = true;
        }
    }

    @Override
    public synchronized boolean isValid() {
        return valid;
    }
}
