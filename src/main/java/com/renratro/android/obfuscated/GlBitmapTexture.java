package com.renratro.android.obfuscated;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import androidx.annotation.Nullable;

/**
 * A texture that shows a bitmap. The bitmap is uploaded on the GL thread at the next bind after
 * it is set, with mip maps when the filter uses them.
 */
public class GlBitmapTexture extends GlTexture {

    @Nullable
    private Bitmap bitmap;
    private boolean uploaded = false;

    public GlBitmapTexture() {
        super(1, 1);
    }

    @Nullable
    public synchronized Bitmap getBitmap() {
        return bitmap;
    }

    public synchronized void setBitmap(@Nullable Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        uploaded = false;
    }

    @Override
    public synchronized void bind(int unit) {
        super.bind(unit);
        if (!uploaded && bitmap != null) {
            GLUtils.texImage2D(textureType, 0, bitmap, 0);
            if (minFilter != GLES20.GL_LINEAR && minFilter != GLES20.GL_NEAREST) {
                GLES20.glGenerateMipmap(textureType);
            }
            uploaded = true;
        }
    }

    @Override
    protected synchronized void onRelease() {
        uploaded = false;
        super.onRelease();
    }
}
