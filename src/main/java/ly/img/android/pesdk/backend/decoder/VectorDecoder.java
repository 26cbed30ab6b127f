/*
 * Base for vector sources, which are rendered at a target pixel size instead of being subsampled:
 * each getBitmap overload works out an output width and height, and optionally a slice of the
 * image, and hands them to the subclass's decodeAsBitmap. Output sizes are the intrinsic size
 * divided by a sample factor, rounded and kept at least 1 pixel.
 */
package ly.img.android.pesdk.backend.decoder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.renratro.android.obfuscated.ImageSize;
import com.renratro.android.obfuscated.MultiRect;

import ly.img.android.pesdk.backend.model.constant.DrawableState;

public abstract class VectorDecoder extends Decoder {

    @AnyThread
    public VectorDecoder(@NonNull Resources resources, int resourceId) {
        super(resources, resourceId);
    }

    @AnyThread
    public VectorDecoder(@NonNull Resources resources, @NonNull Uri uri) {
        super(resources, uri);
    }

    @Override
    @AnyThread
    public boolean isVector() {
        return true;
    }

    @Override
    @Nullable
    @WorkerThread
    public Bitmap getBitmap(@NonNull RectF viewRect, @NonNull RectF imageRect) {
        MultiRect rect = calculateImageSlice(viewRect, imageRect);
        // The output matches the view size rounded to whole pixels, and the pooled slice is
        // recycled once rendering returns.
        Bitmap bitmap = decodeAsBitmap(Math.round(viewRect.width()), Math.round(viewRect.height()), rect, null);
        rect.recycle();
        return bitmap;
    }

    @AnyThread
    public MultiRect calculateImageSlice(@NonNull RectF maxViewRect, @NonNull RectF imageRect) {
        MultiRect rect = MultiRect.obtainCopy(imageRect);
        rect.offset(-maxViewRect.left, -maxViewRect.top);
        // Unlike the raster variant, the slice is not scaled; it stays in view units and is
        // clipped to the view bounds starting at the origin.
        rect.clipTo(new RectF(0,0,maxViewRect.width(), maxViewRect.height()));
        return rect;
    }

    @Override
    @Nullable
    @WorkerThread
    public Bitmap getBitmap(int width, int height, boolean isMax, @Nullable DrawableState drawableState) {
        float exactSample = calculateExactSample(width, height, isMax);

        ImageSize imageSize = getSize();
        // For a 1000x500 image and exact sample 2.5 this yields 400x200; a result below 0.5 rounds
        // to 0 and is then raised to 1.
        ImageSize outputSize = new ImageSize(
                Math.max(1, Math.round(imageSize.width / exactSample)),
                Math.max(1, Math.round(imageSize.height / exactSample)));

        return decodeAsBitmap(outputSize.width, outputSize.height, null, drawableState);
    }

    @Override
    public Bitmap getBitmap(@NonNull MultiRect slice, int optimalSampleSize) {
        return getBitmap(slice, optimalSampleSize, null);
    }

    public Bitmap getBitmap(@NonNull MultiRect slice, int optimalSampleSize, @Nullable DrawableState drawableState) {
        ImageSize imageSize = getSize();
        // Converting to float makes the division fractional so rounding applies: a 1001-pixel
        // width with sample 2 gives 501, where integer division would give 500.
        float sample = optimalSampleSize;
        ImageSize outputSize = new ImageSize(
                Math.max(1, Math.round(imageSize.width / sample)),
                Math.max(1, Math.round(imageSize.height / sample)));

        return decodeAsBitmap(outputSize.width, outputSize.height, slice, drawableState);
    }

    @Nullable
    @WorkerThread
    public abstract Bitmap decodeAsBitmap(int width, int height, @Nullable RectF rect, @Nullable DrawableState drawableState);
}
