/*
 * Captures the width and height, pixel config and pixel byte count of a bitmap at construction and
 * exposes them through getters; the constructor reads only these metrics from the bitmap.
 */
package ly.img.android.pesdk.backend.decoder;

import android.graphics.Bitmap;
import android.os.MemoryFile;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.renratro.android.obfuscated.ImageSize;

public class MemoryFileBitmap {

    public final ImageSize size;
    public final Bitmap.Config bitmapConfig;
    public final int bitmapBytes;
    public MemoryFile file = null;

    @WorkerThread
    public MemoryFileBitmap(Bitmap bitmap) {
        size = new ImageSize(bitmap.getWidth(), bitmap.getHeight());
        // Byte count is row stride times height, so any padding at row ends is included: 50 rows
        // with 400 row bytes each give 20000.
        bitmapBytes = bitmap.getRowBytes() * bitmap.getHeight();
        bitmapConfig = bitmap.getConfig();
    }

    public static MemoryFileBitmap create(Bitmap bitmap) {
            return new MemoryFileBitmap(bitmap);
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public ImageSize getSize() {
        return size;
    }

    @WorkerThread
    public Bitmap getBitmap(@Nullable Bitmap bitmap) {
        return null;
    }
}
