/*
 * Abstract base for a named, typed bitmap source. Each subclass implements load to produce a
 * bitmap at a requested size and reports the outcome to a BitmapListener as loaded, failed or
 * complete. setBitmap stores the result in a volatile field, so a thread calling getBitmap sees
 * the latest stored value.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;

import com.hw.photomovie.model.ErrorReason;
import com.hw.photomovie.model.PhotoInfo;

public abstract class BitmapSource {
    public String name;
    public int type;
    public int flags;
    public volatile Bitmap bitmap;

    public BitmapSource(String hashName, int type) {
        this(hashName, type, null);
    }

    public BitmapSource(String hashName, int type, PhotoInfo imageOptions) {
        this.name = hashName;
        this.type = type;
    }

    public abstract void load(int size, BitmapListener loadedCallback);

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getType() {
        return type;
    }

    public int getFlags() {
        return flags;
    }

    public String getName() {
        return name;
    }

    /**
     * A null argument is ignored, so this method can never clear a bitmap that is already held.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            this.bitmap = bitmap;
        }
    }

    public interface BitmapListener {
        void onBitmapLoaded(BitmapSource source, Bitmap bitmap);

        void onFailed(BitmapSource source, ErrorReason errorInfo);

        void onComplete(BitmapSource source);
    }

    /**
     * Listener whose three callbacks do nothing, for callers of load that need no notification.
     */
    public static class EmptyCallback implements BitmapListener {
        @Override
        public void onBitmapLoaded(BitmapSource source, Bitmap bitmap) {

        }

        @Override
        public void onFailed(BitmapSource source, ErrorReason errorInfo) {

        }

        @Override
        public void onComplete(BitmapSource source) {
        }
    }
}
