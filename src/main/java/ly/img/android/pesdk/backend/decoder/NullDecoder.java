/*
 * Decoder that yields nothing: every bitmap request returns null, no drawable is produced and the
 * decoded size is ImageSize.EMPTY, so callers see an image with no content instead of an
 * exception.
 */
package ly.img.android.pesdk.backend.decoder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.AnyThread;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.renratro.android.obfuscated.ImageSize;
import com.renratro.android.obfuscated.MultiRect;

import ly.img.android.pesdk.backend.model.constant.DrawableState;

@Keep
public class NullDecoder extends Decoder {
    @Keep
    public NullDecoder(@NonNull Resources resources, @NonNull Uri uri) {
        super(resources, uri);
    }

    @Keep
    public NullDecoder(@NonNull Resources resources, int resourceId) {
        super(resources, resourceId);
    }


    @Override
    public Drawable getDrawable() {
        return null;
    }

    @Override
    @NonNull
    public ImageSize decodeSize() {
        // Returning the shared EMPTY size instead of null keeps the @NonNull contract, so
        // size-based callers can go on without a null check.
        return ImageSize.EMPTY;
    }

    @Override
    @Nullable
    @WorkerThread
    public Bitmap getBitmap(@NonNull RectF viewRect, @NonNull RectF imageRect) {
        return null;
    }

    @Override
    @Nullable
    @WorkerThread
    public Bitmap getBitmap(int width, int height, boolean isMax, @Nullable DrawableState drawableState) {
        return null;
    }

    @Override
    public Bitmap getBitmap(@NonNull MultiRect slice, int optimalSampleSize) {
        return null;
    }

    @Override
    @AnyThread
    public boolean isVector() {
        // Reported as a raster source, so callers that branch on isVector treat it like a bitmap
        // decoder.
        return false;
    }
}
