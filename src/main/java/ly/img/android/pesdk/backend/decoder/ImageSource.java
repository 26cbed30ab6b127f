/*
 * Wraps one image reference, either a drawable resource id or a uri, and reads it lazily. The
 * first call that needs data detects the format from the resource type or the leading bytes, and
 * keeps the result. Then a decoder for that format is created with the current resources, and it
 * is kept too. invalidate() drops both, so the next call reads the data again. Equality, hash and
 * parcelling use only the id and the uri, so a copy or an unparcelled source starts with no
 * format, decoder or context.
 */
package ly.img.android.pesdk.backend.decoder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.TypedValue;

import androidx.annotation.AnyThread;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.annotation.WorkerThread;

import com.renratro.android.obfuscated.AppContextHolder;
import com.renratro.android.obfuscated.ImageSize;
import com.renratro.android.obfuscated.MultiRect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ly.img.android.pesdk.backend.model.constant.DrawableState;

/**
 * An image the editor shows or edits: a drawable resource or an image behind a uri. The file
 * format is detected once from the data, and the matching {@link Decoder} of
 * {@link ImageFileFormat} does the decoding. Size, rotation and bitmaps are all read through
 * that decoder.
 */
public class ImageSource implements Parcelable {

    /**
     * Thrown when a decoder is asked for a source type it cannot read.
     */
    public static class UnsupportedSourceException extends RuntimeException {
        public UnsupportedSourceException() {
            super("The image source type is not supported by this decoder");
        }
    }

    /**
     * The theme the editor UI runs with. Xml drawables are inflated with it, so theme attributes
     * in icons resolve to the editor's colours.
     */
    @StyleRes
    private static int theme = 0;

    /**
     * This is 0 for a uri source; hasResourceId() checks the uri, not this id.
     */
    @DrawableRes
    private final int resourceId;
    /**
     * This is null for a resource source.
     */
    @Nullable
    private final Uri uri;

    /**
     * Detected format, null until detected and again after invalidate(). It is read and written
     * only inside synchronized methods.
     */
    @Nullable
    private ImageFileFormat imageFormat;
    /**
     * This decoder is built with the resources in effect when it is created. A later setContext()
     * does not reach it until invalidate() is called.
     */
    @Nullable
    private Decoder decoder;
    /**
     * The context is not written to the parcel, so an unparcelled source uses the application
     * resources until setContext() is called.
     */
    @Nullable
    private transient Context context;

    /**
     * Only one of the two values is meaningful: a uri source has resourceId 0.
     */
    private ImageSource(@DrawableRes int resourceId, @Nullable Uri uri) {
        this.resourceId = resourceId;
        this.uri = uri;
    }

    /**
     * @param resourceId a drawable resource, bitmap or xml
     */
    @NonNull
    @AnyThread
    public static ImageSource create(@DrawableRes int resourceId) {
        return new ImageSource(resourceId, null);
    }

    /**
     * @param uri a file, content, asset, resource or http uri of an image
     */
    @NonNull
    @AnyThread
    public static ImageSource create(@NonNull Uri uri) {
        return new ImageSource(0, uri);
    }

    /**
     * Sets the theme xml drawables are inflated with.
     */
    @AnyThread
    public static void setTheme(@StyleRes int themeResId) {
        // The theme is static, so it applies to every source. The xml decoder reads it on each
        // inflation, so a change affects later drawables, including those of existing sources.
        theme = themeResId;
    }

    /**
     * @return the theme set by {@link #setTheme(int)}, 0 if none was set
     */
    @StyleRes
    public static int getTheme() {
        return theme;
    }

    private Resources getResources() {
        Context sourceContext = context;
        // Without a context, the resources come from AppContextHolder.
        return sourceContext != null ? sourceContext.getResources() : AppContextHolder.getAppResource();
    }

    /**
     * Sets the context whose resources read a drawable resource source, for example the editor's
     * own; without one the application's are used.
     */
    @AnyThread
    public void setContext(@Nullable Context context) {
        this.context = context;
    }

    /**
     * @return true for a vector or shape drawable, which can be drawn at any size
     */
    @WorkerThread
    public boolean isVector() {
        return getImageFormat() == ImageFileFormat.XML_DRAWABLE;
    }

    /**
     * Forgets the detected format and the decoder, so the data is read again on next use (after
     * the data behind a uri changed).
     */
    @AnyThread
    public synchronized void invalidate() {
        // The method is synchronized like getImageFormat and getDecoder, so no caller can see a
        // cleared format together with an old decoder.
        imageFormat = null;
        decoder = null;
    }

    /**
     * @return true if the source is a drawable resource rather than a uri
     */
    private boolean hasResourceId() {
        // A source with id 0 and no uri also counts as a resource source; detectFormat reports it
        // as UNSUPPORTED.
        return uri == null;
    }

    /**
     * Detects the file format from the data. The result is kept, so the data is read once.
     */
    @NonNull
    @WorkerThread
    public synchronized ImageFileFormat getImageFormat() {
        ImageFileFormat format = imageFormat;
        // Detection runs under the lock, so concurrent first callers wait and the data is read
        // only once.
        if (format == null) {
            format = detectFormat();
            imageFormat = format;
        }
        return format;
    }

    /**
     * @return true if a decoder exists for the detected format
     */
    @WorkerThread
    public boolean isSupportedImage() {
        return getImageFormat() != ImageFileFormat.UNSUPPORTED;
    }

    /**
     * @return the decoder of the detected format, created on first use
     */
    @NonNull
    @WorkerThread
    private synchronized Decoder getDecoder() {
        Decoder current = decoder;
        if (current == null) {
            // This nests the lock of getImageFormat, which is the same monitor; Java locks are
            // reentrant, so this cannot deadlock.
            ImageFileFormat format = getImageFormat();
            current = hasResourceId()
                    ? format.getDecoder(getResources(), resourceId)
                    : format.getDecoder(getResources(), uri);
            decoder = current;
        }
        return current;
    }

    /**
     * @return the size as shown, with the EXIF rotation applied
     */
    @NonNull
    @WorkerThread
    public ImageSize getSize() {
        return getDecoder().getSize();
    }

    /**
     * @return the clockwise rotation in degrees the stored image needs to be shown upright
     */
    @WorkerThread
    public int getRotation() {
        return getDecoder().getRotation();
    }

    /**
     * @return the image in full size, or null if it cannot be decoded
     */
    @Nullable
    @WorkerThread
    public Bitmap getBitmap() {
        return getBitmap(null);
    }

    /**
     * Returns the image in full size, drawn in the given state (pressed, enabled...) if the source
     * is a state list drawable.
     */
    @Nullable
    @WorkerThread
    public Bitmap getBitmap(@Nullable DrawableState state) {
        // The full size is taken from the decoder's size, and the aspect ratio is kept.
        ImageSize size = getSize();
        return getDecoder().getBitmap(size.width, size.height, true, state);
    }

    /**
     * Returns the image scaled down to about the requested size, which saves memory for large
     * sources.
     *
     * @param width     the wanted width
     * @param height    the wanted height
     * @param keepRatio true to keep the source aspect
     */
    @Nullable
    @WorkerThread
    public Bitmap getBitmap(int width, int height, boolean keepRatio) {
        // No drawable state is passed here, so a state list drawable is drawn in its default
        // state.
        return getDecoder().getBitmap(width, height, keepRatio, null);
    }

    /**
     * Returns a part of the image, read with the given sample size (2 reads every second pixel).
     *
     * @param rect   the part in source pixels
     * @param sample the sample size, at least 1
     */
    @Nullable
    @WorkerThread
    public Bitmap getBitmap(@NonNull MultiRect rect, int sample) {
        return getDecoder().getBitmap(rect, sample);
    }

    /**
     * @return a drawable of the image for views, or null if it cannot be decoded
     */
    @Nullable
    @WorkerThread
    public Drawable getDrawable() {
        return getDecoder().getDrawable();
    }

    /**
     * Reads the encoded data unchanged, Base64 encoded, to embed the image in a serialized edit.
     *
     * @return the data, or null if the source cannot be read
     */
    @Nullable
    @WorkerThread
    public String getAsBase64() {
        // The whole encoded file is buffered in memory in 16 KiB reads. NO_WRAP produces a single
        // line with no line breaks.
        try (InputStream in = openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private InputStream openStream() throws IOException {
        // A resource is read as its raw file through the resources from getResources(); a uri is
        // opened by Decoder.getInputStream.
        return hasResourceId()
                ? getResources().openRawResource(resourceId)
                : Decoder.getInputStream(uri);
    }

    @WorkerThread
    private ImageFileFormat detectFormat() {
        if (hasResourceId()) {
            // 0 is never a valid resource id, so it is rejected without any lookup.
            if (resourceId == 0) {
                return ImageFileFormat.UNSUPPORTED;
            }
            // Vector and shape drawables are compiled xml files; only bitmaps are decoded natively.
            TypedValue value = new TypedValue();
            try {
                // Passing true resolves resource references, so value.string holds the path of the
                // file behind the id.
                getResources().getValue(resourceId, value, true);
            } catch (Resources.NotFoundException e) {
                return ImageFileFormat.UNSUPPORTED;
            }
            // Only xml files take this branch. Bitmap resources fall through and are identified by
            // their leading bytes, like uri sources.
            if (value.string != null && value.string.toString().endsWith(".xml")) {
                return ImageFileFormat.XML_DRAWABLE;
            }
        }
        // Twelve bytes cover the longest signature check, because WEBP and HEIC compare bytes 8 to
        // 11.
        byte[] head = new byte[12];
        int length = 0;
        try (InputStream in = openStream()) {
            int read;
            // read may return fewer bytes than asked for, so the loop keeps reading until 12 bytes
            // are in or the stream ends. A 5 byte file leaves length at 5.
            while (length < head.length && (read = in.read(head, length, head.length - length)) != -1) {
                length += read;
            }
        } catch (IOException | RuntimeException e) {
            return ImageFileFormat.UNSUPPORTED;
        }
        // length is passed along so that only bytes that were actually read count; the rest of
        // head stays zero.
        return formatOf(head, length);
    }

    /**
     * Tells the format from the magic bytes at the start of the file.
     */
    private static ImageFileFormat formatOf(byte[] head, int length) {
        if (length >= 3 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8 && (head[2] & 0xFF) == 0xFF) {
            return ImageFileFormat.JPEG;
        }
        if (length >= 8 && (head[0] & 0xFF) == 0x89 && startsWith(head, 1, "PNG")) {
            return ImageFileFormat.PNG;
        }
        if (length >= 6 && startsWith(head, 0, "GIF8")) {
            return ImageFileFormat.GIF;
        }
        if (length >= 2 && startsWith(head, 0, "BM")) {
            return ImageFileFormat.BMP;
        }
        // Example: "RIFF", four size bytes, then "WEBP" gives length 12 and matches WEBP.
        if (length >= 12 && startsWith(head, 0, "RIFF") && startsWith(head, 8, "WEBP")) {
            return ImageFileFormat.WEBP;
        }
        // The brand in bytes 8 to 11 follows the "ftyp" box name in bytes 4 to 7; only the four
        // brands listed here count as HEIC.
        if (length >= 12 && startsWith(head, 4, "ftyp")
                && (startsWith(head, 8, "heic") || startsWith(head, 8, "heix")
                || startsWith(head, 8, "mif1") || startsWith(head, 8, "msf1"))) {
            return ImageFileFormat.HEIC;
        }
        if (length >= 4 && (startsWith(head, 0, "II*\0") || startsWith(head, 0, "MM\0*"))) {
            return ImageFileFormat.TIFF;
        }
        return ImageFileFormat.UNSUPPORTED;
    }

    private static boolean startsWith(byte[] data, int offset, String magic) {
        // This only guards the array bounds. Whether enough bytes were read is checked by the
        // length tests in formatOf.
        if (data.length < offset + magic.length()) {
            return false;
        }
        for (int i = 0; i < magic.length(); i++) {
            // Each character is cast to a byte; every signature is ASCII, and "\0" is the zero
            // byte, so the cast is exact.
            if (data[offset + i] != (byte) magic.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageSource)) {
            return false;
        }
        ImageSource that = (ImageSource) o;
        // Detected format, decoder and context are ignored, so two sources with the same uri are
        // equal whatever state each one is in.
        return resourceId == that.resourceId && (uri == null ? that.uri == null : uri.equals(that.uri));
    }

    @Override
    public int hashCode() {
        // The hash uses the same two values as equals, so equal sources hash alike.
        return 31 * resourceId + (uri != null ? uri.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ImageSource{" + (hasResourceId() ? "resource=" + resourceId : "uri=" + uri) + "}";
    }

    //MARK: Parcelable implementation, so the option items that hold a source can be parcelled
    //=================================================================================

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int is written first and then the uri; createFromParcel reads them back in the same
        // order.
        dest.writeInt(resourceId);
        dest.writeParcelable(uri, flags);
    }

    public static final Parcelable.Creator<ImageSource> CREATOR = new Parcelable.Creator<ImageSource>() {
        @Override
        public ImageSource createFromParcel(Parcel source) {
            return new ImageSource(source.readInt(), source.<Uri>readParcelable(Uri.class.getClassLoader()));
        }

        @Override
        public ImageSource[] newArray(int size) {
            return new ImageSource[size];
        }
    };
}
