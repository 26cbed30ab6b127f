/*
 * Decodes raster images from a resource or URI with Android's own codecs. decodeAsBitmap first
 * tries a lazily created BitmapRegionDecoder for a requested slice, and falls back to a full
 * BitmapFactory decode passed through fallbackCrop when no slice is given, the slice is too large
 * or region decoding has failed. Results are rotated by rotationFix, which stays 0 until
 * fixExifRotation copies the EXIF rotation in. getDrawable caches small results only, with
 * creation serialised by a lock shared across all instances.
 */
package ly.img.android.pesdk.backend.decoder.system;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.renratro.android.obfuscated.AppContextHolder;
import com.renratro.android.obfuscated.ImageHeaders;
import com.renratro.android.obfuscated.ImageSize;
import com.renratro.android.obfuscated.MultiRect;
import com.renratro.android.obfuscated.TransformMatrix;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.decoder.RasterDecoder;
import ly.img.android.pesdk.backend.model.chunk.RectRecycler;

@Keep
public class NativeSupportedDecoder extends RasterDecoder {

    public static float density = AppContextHolder.getAppResource().getDisplayMetrics().density;
    /**
     * Cache threshold in pixels: 128x128 density-independent pixels converted to physical pixels,
     * so at density 2 this is 65536.
     */
    public static int maxCacheSize = (int) Math.ceil(128 * 128 * density * density);
    /**
     * Static and fair, so drawable creation is serialised across every instance of this decoder in
     * arrival order.
     */
    public static Lock lock = new ReentrantLock(true);
    @Nullable
    public Drawable drawable;

    /**
     * -1 means the EXIF rotation has not been read yet; getRotation replaces it with the read
     * value on first use.
     */
    public int exifRotation = -1;
    public int rotationFix = 0;

    public BitmapRegionDecoder regionDecoder;
    /**
     * Once set, this instance skips region decoding on all later calls and decodes the full image
     * instead.
     */
    public boolean regionDecodeNotWorking = false;


    @Keep
    public NativeSupportedDecoder(Resources resources, int resourceId) {
        super(resources, resourceId);
    }

    @Keep
    public NativeSupportedDecoder(Resources resources, Uri uri) {
        super(resources, uri);
    }

    private void destroyRegionDecoder() throws IOException {
        if (regionDecoder != null) {
            regionDecoder.recycle();
        }
    }

    /**
     * Synchronized so concurrent first calls create only one region decoder; later calls on this
     * instance reuse it.
     */
    private synchronized BitmapRegionDecoder getRegionDecoder() throws IOException {
        if (regionDecoder == null) {
            regionDecoder = BitmapRegionDecoder.newInstance(getInputStream(), false);
        }

        return regionDecoder;
    }

    @Override
    @NonNull
    @WorkerThread
    public ImageSize decodeSize() {
        switch (sourceType) {
            case RESOURCE:
                return new ImageSize(ImageHeaders.readResourceSize(getResources(), resourceId));
            case URI:
                try {
                    InputStream inputStream = getInputStream();
                    // For URIs the size is built together with the image rotation, and the
                    // getRotation call also fills the exifRotation cache.
                    ImageSize imageSize = new ImageSize(ImageHeaders.readDimension(inputStream), getRotation());
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return imageSize;
                } catch (FileNotFoundException e) {
                    // Source not readable: fall through to an empty size
                }
                // An unreadable URI yields EMPTY instead of an exception; source types other than
                // resource and URI throw.
                return ImageSize.EMPTY;
            default:
                throw new ImageSource.UnsupportedSourceException();
        }
    }

    @Override
    public void fixExifRotation() {
        rotationFix = getRotation();
    }

    @Override
    @Nullable
    @WorkerThread
    public Bitmap decodeAsBitmap(@Nullable MultiRect rect, int sampleFactor) {
        Bitmap bitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleFactor;
        options.inScaled = false;


        // A null slice means the whole image is wanted, so it goes straight to the full decode
        // below.
        if (rect != null && !regionDecodeNotWorking) {
            try {
                Rect rectF = rect.toRect();
                BitmapRegionDecoder regionDecoder = getRegionDecoder();

                // A slice wider or taller than the image cannot be region-decoded; clearing rect
                // sends the fallback a null slice.
                if (rectF.width() > regionDecoder.getWidth() || rectF.height() > regionDecoder.getHeight()) {
                    bitmap = null;
                    rect = null;
                } else {
                    bitmap = regionDecoder.decodeRegion(rectF, options);
                }

                // The Rect from toRect goes back to the pool once the size check or region decode
                // has returned.
                RectRecycler.recycleRect(rectF);


            } catch (IOException e) {
                e.printStackTrace();
                // An I/O failure, like any other exception, disables region decoding and falls
                // through to the full decode.
                regionDecodeNotWorking = true;
            } catch (Exception e) {
                Log.i("PESDK", "Region decoding not possible", e);
                regionDecodeNotWorking = true;
            }
        }

        if (bitmap == null) {


            switch (sourceType) {
                case RESOURCE:
                    Bitmap fallbackBitmap = BitmapFactory.decodeResource(getResources(), resourceId, options);
                    bitmap = fallbackCrop(fallbackBitmap, rect, sampleFactor);
                    // When fallbackCrop returns a different bitmap, the full decode is no longer
                    // needed and is recycled; when it returns the same one, recycling it would
                    // destroy the result.
                    if (bitmap != fallbackBitmap) {
                        fallbackBitmap.recycle();
                    }

                    break;
                case URI:

                    try {
                        InputStream inputStream = getInputStream();

                        fallbackBitmap = BitmapFactory.decodeStream(inputStream, null, options);

                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // decodeStream returns null for data it cannot decode, and in that case
                        // the method ends up returning null.
                        if (fallbackBitmap != null) {
                            bitmap = fallbackCrop(fallbackBitmap, rect, sampleFactor);

                            if (bitmap != fallbackBitmap) {
                                fallbackBitmap.recycle();
                            }

                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }


                    break;
            }
        }

        if (bitmap == null) {

            return null;
        } else if (rotationFix != 0) {
            Matrix matrix = TransformMatrix.obtain();

            matrix.setRotate(rotationFix);
            Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            bitmap.recycle();
            bitmap = rotateBitmap;
        }

        return bitmap;
    }


    @Override
    public Drawable getDrawable() {
        if (drawable == null) {
            lock.lock();
            try {
                ImageSize size = getSize();
                BitmapDrawable drawable = new BitmapDrawable(getResources(),
                        getBitmap(size.width, size.height, true, null));
                // Only images of at most maxCacheSize pixels are cached; larger ones are decoded
                // again on every call and the caller gets an uncached drawable.
                if (size.width * size.height <= maxCacheSize) {
                    this.drawable = drawable;
                }

                return drawable;
            } finally {
                lock.unlock();
            }
        }
        return drawable;
    }

    @Override
    public int getRotation() {
        if (exifRotation == -1) {
            try {
                InputStream inputStream = getInputStream();
                exifRotation = ImageHeaders.readExifRotation(inputStream);
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                // A missing source is cached as rotation 0 so the stream is not reopened on later
                // calls.
                exifRotation = 0;
            }
        }
        return exifRotation;
    }
}
