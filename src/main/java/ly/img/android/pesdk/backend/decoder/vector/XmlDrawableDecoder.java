/*
 * Inflates xml drawables afresh on every call, using a new theme built from
 * ImageSource.getTheme(). It then draws them into ARGB bitmaps, scaled from the source size to the
 * requested size. The drawable id comes either from the resource id or from an android.resource
 * uri that names a type and an entry. decodeSize measures the intrinsic size of a freshly inflated
 * drawable. decodeAsBitmap can also cut out a part of the drawable at the same scale, and can
 * apply a pressed or enabled state.
 */
package ly.img.android.pesdk.backend.decoder.vector;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.content.res.ResourcesCompat;

import com.renratro.android.obfuscated.ImageSize;

import java.util.List;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.decoder.VectorDecoder;
import ly.img.android.pesdk.backend.model.constant.DrawableState;

/**
 * Decodes xml drawables (vector, shape and state list drawables) by inflating them with the editor
 * theme and drawing them at the requested size.
 */
@Keep
public class XmlDrawableDecoder extends VectorDecoder {

    @Keep
    public XmlDrawableDecoder(@NonNull Resources resources, int resourceId) {
        super(resources, resourceId);
    }

    @Keep
    public XmlDrawableDecoder(@NonNull Resources resources, @NonNull Uri uri) {
        super(resources, uri);
    }

    /**
     * Resolves the drawable id; an android.resource uri of the form
     * {@code android.resource://package/type/name} is looked up by its name.
     */
    private int getDrawableId() {
        switch (sourceType) {
            case RESOURCE:
                return resourceId;
            case URI:
                List<String> segments = uri.getPathSegments();
                if ("android.resource".equals(uri.getScheme()) && segments.size() == 2) {
                    int id = getResources().getIdentifier(segments.get(1), segments.get(0), uri.getAuthority());
                    // getIdentifier returns 0 when no such resource exists; that case falls
                    // through to the exception.
                    if (id != 0) {
                        return id;
                    }
                }
                throw new ImageSource.UnsupportedSourceException();
            default:
                throw new ImageSource.UnsupportedSourceException();
        }
    }

    /**
     * Inflates a new drawable each time, so state and bounds set by one caller never leak to
     * another.
     */
    @Override
    @Nullable
    public Drawable getDrawable() {
        // Each call starts from a new theme. The style is applied with force set to true, so its
        // attributes take precedence; with no theme set, only the base theme of the resources is
        // used.
        Resources.Theme theme = getResources().newTheme();
        if (ImageSource.getTheme() != 0) {
            theme.applyStyle(ImageSource.getTheme(), true);
        }
        return ResourcesCompat.getDrawable(getResources(), getDrawableId(), theme);
    }

    @Override
    @NonNull
    @WorkerThread
    public ImageSize decodeSize() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return ImageSize.EMPTY;
        }
        // Shapes without a size have no intrinsic size; they are drawn as a single pixel unless a
        // size is asked for.
        return new ImageSize(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()));
    }

    /**
     * Draws the drawable scaled to width x height. With a rect (in source pixels), only that part
     * is drawn, at the same scale.
     */
    @Override
    @Nullable
    @WorkerThread
    public Bitmap decodeAsBitmap(int width, int height, @Nullable RectF rect, @Nullable DrawableState drawableState) {
        Drawable drawable = getDrawable();
        // A missing drawable or a size below 1 returns null before Bitmap.createBitmap could
        // reject the size.
        if (drawable == null || width < 1 || height < 1) {
            return null;
        }
        if (drawableState != null) {
            // The state goes only onto this freshly inflated drawable, so other callers never see
            // it.
            drawable.setState(toStateSet(drawableState));
        }
        ImageSize size = getSize();
        // The scale is the requested size over the source size. Example: a source of 24 x 24 asked
        // for at 96 x 96 gives a scale of 4 on each axis.
        float scaleX = width / (float) size.width;
        float scaleY = height / (float) size.height;

        int outWidth = width;
        int outHeight = height;
        if (rect != null) {
            // Continuing the example, the rect (6, 6, 18, 18) gives a 48 x 48 bitmap. The max(1)
            // keeps a zero-width rect from producing an invalid bitmap size.
            outWidth = Math.max(1, Math.round(rect.width() * scaleX));
            outHeight = Math.max(1, Math.round(rect.height() * scaleY));
        }
        Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (rect != null) {
            // With a rect, the canvas is shifted by (-24, -24) in the example, so that the part at
            // source point 6, 6 lands on the bitmap origin.
            canvas.translate(-rect.left * scaleX, -rect.top * scaleY);
        }
        // Bounds always span the whole scaled drawable; the translation and the bitmap size decide
        // which part ends up visible.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private static int[] toStateSet(DrawableState state) {
        // Every state other than PRESSED_ENABLED_STATE_SET maps to the enabled state alone.
        switch (state) {
            case PRESSED_ENABLED_STATE_SET:
                return new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
            case ENABLED_STATE_SET:
            default:
                return new int[]{android.R.attr.state_enabled};
        }
    }
}
