package com.hw.photomovie.opengl;

import android.graphics.Bitmap;

/**
 * Stand-in for a part of PhotoMovie (com.hw.photomovie), which no registry serves here: a loaded
 * photo that the copied segments in com.renratro.android.obfuscated keep for drawing until they
 * release it.
 */
public class BitmapHolder {

    public Bitmap bitmap;

    public BitmapHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * @return true while the photo can still be drawn
     */
    public boolean isValid() {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Recycles the photo; the holder draws nothing afterwards.
     */
    public void release() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
