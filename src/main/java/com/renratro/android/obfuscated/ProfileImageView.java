/*
 * Loads a face's picture through Glide into an ImageView, cropping it first to the face with
 * FaceCrop and then scaling it with the transformation that matches scaleType. display remembers
 * the target view so release can clear its pending load; setSize and setScaleType only affect
 * later display calls. FaceCrop turns the fractional bounds into pixel edges, widened by
 * FACE_MARGIN and clamped to the picture, and builds its equality, hash and disk cache key from
 * the bounds.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.mediabackup.vault.model.Face;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.FitCenter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Shows a person's picture cut to their face, for the header of a person's page. The face bounds
 * are fractions of the picture's width and height, left, top, right and bottom, as the face
 * records hold them; a face without bounds shows the whole picture.
 *
 * SearchTagListener does the same for the vendored image loader; this one draws through Glide
 * itself.
 */
public class ProfileImageView {

    /**
     * How much of the picture around the face is kept, as a share of the face's size on each side.
     */
    public static final float FACE_MARGIN = 0.25f;

    public final Context context;
    public int width;
    public int height;
    public ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    @Nullable
    public ImageView target;

    public ProfileImageView(@NonNull Context context) {
        // The application context is kept, so this object holds no activity, and release clears
        // through it.
        this.context = context.getApplicationContext();
    }

    /**
     * The size the picture is drawn at, in pixels. Until it is set the view's own size is used.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setScaleType(@NonNull ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * Draws the face's picture into the view: the device copy while there is one, else the
     * cloud thumbnail.
     */
    public void display(@NonNull Face face, @NonNull ImageView imageView) {
        target = imageView;
        File source = face.mediaFile == null ? null : CloudMediaHelper.getDisplayFile(context, face.mediaFile);
        // Any other scale type, including the default, falls back to a center crop.
        BitmapTransformation scaling = scaleType == ImageView.ScaleType.FIT_CENTER ? new FitCenter()
                : scaleType == ImageView.ScaleType.CENTER_INSIDE ? new CenterInside() : new CenterCrop();
        RequestBuilder<Bitmap> request = Glide.with(imageView).asBitmap().load(source)
                .placeholder(com.renratro.android.mediabackup.vault.cricket.R.color.light_gray_background_color)
                .transform(new FaceCrop(face.getFaceBounds()), scaling);
        // A size of zero, the default, leaves Glide to size the picture from the view.
        if (width > 0 && height > 0) {
            request = request.override(width, height);
        }
        request.into(imageView);
    }

    /**
     * Stops the picture still loading, once the page is gone.
     */
    public void release() {
        if (target != null) {
            Glide.with(context).clear(target);
            target = null;
        }
    }

    /**
     * Cuts the picture to the face and a margin around it.
     */
    public static class FaceCrop extends BitmapTransformation {

        public static final String ID = "com.renratro.android.obfuscated.ProfileImageView.FaceCrop";

        @Nullable
        public final float[] bounds;

        public FaceCrop(@Nullable float[] bounds) {
            this.bounds = bounds;
        }

        @Override
        public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            if (bounds == null || bounds.length < 4) {
                return toTransform;
            }
            int pictureWidth = toTransform.getWidth();
            int pictureHeight = toTransform.getHeight();
            // Example: an 800 by 400 picture with bounds 0.25, 0.25, 0.75, 0.5 gives margins 0.125
            // and 0.0625, so the edges are 100, 75, 700 and 225 pixels and the crop is 600 by 150.
            // A margin running past an edge is clamped there, so a face at the border keeps less
            // margin on that side.
            float marginX = (bounds[2] - bounds[0]) * FACE_MARGIN;
            float marginY = (bounds[3] - bounds[1]) * FACE_MARGIN;
            int left = clamp((int) ((bounds[0] - marginX) * pictureWidth), pictureWidth);
            int top = clamp((int) ((bounds[1] - marginY) * pictureHeight), pictureHeight);
            int right = clamp((int) ((bounds[2] + marginX) * pictureWidth), pictureWidth);
            int bottom = clamp((int) ((bounds[3] + marginY) * pictureHeight), pictureHeight);
            // Bounds that leave nothing, for example pixel values, keep the whole picture.
            if (right - left < 1 || bottom - top < 1) {
                return toTransform;
            }
            return Bitmap.createBitmap(toTransform, left, top, right - left, bottom - top);
        }

        /**
         * Keeps a pixel edge between 0 and max; for example -40 becomes 0, and 900 with max 800
         * becomes 800.
         */
        public static int clamp(int value, int max) {
            return Math.max(0, Math.min(value, max));
        }

        @Override
        public boolean equals(Object other) {
            // Two crops with equal bounds count as the same transformation, so their results can
            // share a cache entry.
            return other instanceof FaceCrop && Arrays.equals(bounds, ((FaceCrop) other).bounds);
        }

        @Override
        public int hashCode() {
            // Built from the same bounds as equals, so equal crops hash alike.
            return ID.hashCode() + 31 * Arrays.hashCode(bounds);
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // The class id with the bounds as text, so each face's crop gets its own disk cache
            // entry.
            messageDigest.update((ID + Arrays.toString(bounds)).getBytes(StandardCharsets.UTF_8));
        }
    }
}
