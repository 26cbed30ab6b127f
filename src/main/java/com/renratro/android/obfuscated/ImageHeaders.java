/*
 * Static helpers that use BitmapFactory.Options in bounds-only mode or query ExifInterface, so
 * only the image header is parsed and no bitmap memory is taken. The int pairs they return feed
 * the ImageSize constructors, which can swap them for the rotation from readExifRotation.
 */
package com.renratro.android.obfuscated;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads what the decoders need to know about an image without decoding its pixels: the stored
 * dimension and the EXIF rotation.
 */
public final class ImageHeaders {

    private ImageHeaders() {
    }

    /**
     * Reads the stored size of a drawable resource.
     *
     * @param resources  the resources holding the drawable
     * @param resourceId the id of the drawable
     * @return width and height in pixels, 0 and 0 if the resource is no bitmap
     */
    @NonNull
    public static int[] readResourceSize(@NonNull Resources resources, int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeResource returns null and only fills outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;
        // Resource bitmaps are measured unscaled, the same way the decoder reads them later.
        options.inScaled = false;
        BitmapFactory.decodeResource(resources, resourceId, options);
        // A failed decode leaves the out fields at -1, so Math.max turns them into 0; an image of
        // 640 by 480 gives {640, 480}.
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /**
     * Reads the stored size of an encoded image. The stream is read but not closed.
     *
     * @param inputStream the encoded image
     * @return width and height in pixels as stored, 0 and 0 if the data is no image
     */
    @NonNull
    public static int[] readDimension(@NonNull InputStream inputStream) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The stream is advanced past the data read, so a caller that also needs the EXIF rotation
        // has to reopen or reset it.
        BitmapFactory.decodeStream(inputStream, null, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /**
     * Reads the clockwise rotation the EXIF orientation tag asks for. The stream is read but not
     * closed.
     *
     * @param inputStream the encoded image
     * @return 0, 90, 180 or 270; 0 when the image has no readable orientation
     */
    public static int readExifRotation(@NonNull InputStream inputStream) {
        try {
            ExifInterface exif = new ExifInterface(inputStream);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                // Mirrored orientations are reported by their rotation part only; the mirror
                // itself is not returned.
                case ExifInterface.ORIENTATION_ROTATE_90:
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    return 270;
                default:
                    // ORIENTATION_NORMAL, ORIENTATION_FLIP_HORIZONTAL, an unknown value and a
                    // missing tag all end up here.
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            // Formats without EXIF support (PNG, GIF, ...) are not rotated.
            return 0;
        }
    }
}
