/*
 * Base for bitmap-backed decoders: each public getBitmap overload reduces its request to a pixel
 * slice and an integer sample size, then leaves the actual decode to the subclass's
 * decodeAsBitmap. The slice comes from moving the image rectangle into the view's coordinate space
 * and scaling it by the exact sample from the parent class.
 */
package ly.img.android.pesdk.backend.decoder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;

import androidx.annotation.AnyThread;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.renratro.android.obfuscated.MultiRect;

import ly.img.android.pesdk.backend.model.constant.DrawableState;

public abstract class RasterDecoder extends Decoder {

    @AnyThread
    public RasterDecoder(@NonNull Resources resources, int resourceId) {
        super(resources, resourceId);
    }

    @AnyThread
    public RasterDecoder(@NonNull Resources resources, @NonNull Uri uri) {
        super(resources, uri);
    }

    @Override
    @AnyThread
    public boolean isVector() {
        return false;
    }

    @Override
    @Nullable
    @WorkerThread
    public Bitmap getBitmap(@NonNull RectF viewRect, @NonNull RectF imageRect) {
        MultiRect rect = calculateImageSlice(viewRect, imageRect);
        int sample = calculateSampleSize(viewRect.width(), viewRect.height(), true);
        Bitmap bitmap = decodeAsBitmap(rect, sample);
        // The slice comes from the MultiRect pool via obtainCopy and goes back to it here after
        // decoding, so decodeAsBitmap implementations must not keep a reference to it.
        rect.recycle();
        return bitmap;
    }

    @Override
    @Nullable
    @WorkerThread
    public Bitmap getBitmap(@NonNull MultiRect rect, int sample) {
        return decodeAsBitmap(rect, sample);
    }

    @WorkerThread
    public MultiRect calculateImageSlice(@NonNull RectF maxViewRect, @NonNull RectF imageRect) {
        float exactSample = calculateExactSample(maxViewRect.width(), maxViewRect.height(), true);
        MultiRect rect = MultiRect.obtainCopy(imageRect);
        rect.offset(-maxViewRect.left, -maxViewRect.top);
        rect.scale(exactSample);
        return rect;
    }

    @Override
    @Nullable
    @WorkerThread
    public Bitmap getBitmap(int width, int height, boolean aspect, @Nullable DrawableState drawableState) {
        return decodeAsBitmap(null, calculateSampleSize(width, height, aspect));
    }

    @IntRange(from = 1)
    @WorkerThread
    private int calculateSampleSize(float maxWidth, float maxHeight, boolean aspect) {
        // Floors the exact sample, raises it to at least 1, then caps it at one eighth of the
        // width and of the height; a 400x300 request with exact sample 3.7 gives min(37, min(50,
        // 3)) = 3.
        return (int) Math.min((int) (maxHeight / 8f), Math.min((int) (maxWidth / 8f), Math.max(
                1, Math.floor(calculateExactSample(maxWidth, maxHeight, aspect)))));
    }

    @Nullable
    @WorkerThread
    public abstract Bitmap decodeAsBitmap(@Nullable MultiRect rect, int sample);

}
