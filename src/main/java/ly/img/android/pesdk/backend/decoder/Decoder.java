package ly.img.android.pesdk.backend.decoder;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.AnyThread;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.annotation.WorkerThread;

import com.renratro.android.obfuscated.AppContextHolder;
import com.renratro.android.obfuscated.AppContextHolder;
import com.renratro.android.obfuscated.AssetResources;
import com.renratro.android.obfuscated.BitmapDefaults;
import com.renratro.android.obfuscated.ImageSize;
import com.renratro.android.obfuscated.MultiRect;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import ly.img.android.pesdk.backend.model.chunk.RectRecycler;
import ly.img.android.pesdk.backend.model.constant.DrawableState;

public abstract class Decoder {
  /**
   * This flag is used to enable the file cache for uri sources.
   */
  public static boolean ENABLE_HARD_CACHE = false;

  public static CacheFileHandler cacheFileHandler = new CacheFileHandler();
  public boolean useCache = false;

  /**
   * Source Type.
   * <ol start="0">
   * <li>GENERATIVE</li>
   * <li>RESOURCE</li>
   * <li>URI</li>
   * <li>NONE</li>
   * </ol>
   */
  public enum SOURCE {
    GENERATIVE,
    RESOURCE,
    URI,
    NONE,
  }

  public Resources resources = null;
  @DrawableRes
  public int resourceId = 0;
  @Nullable
  public Uri uri = null;
  public final SOURCE sourceType;
  public ImageSize imageSize = null;

  /**
   * Create a decoder with a resource id.
   *
   * @param resources  The resource type
   * @param resourceId The id
   */
  public Decoder(@NonNull Resources resources, @DrawableRes @RawRes int resourceId) {
    // A resource id of 0 gives a decoder with no source.
    this.sourceType = (resourceId == 0) ? SOURCE.NONE : SOURCE.RESOURCE;
    this.resourceId = resourceId;
    this.resources = resources;
    useCache = false;
  }

  /**
   * Create a decoder with a uri.
   *
   * @param resources The resource object that created it.
   * @param uri       The uri to decode.
   */
  public Decoder(@NonNull Resources resources, @NonNull Uri uri) {
    this.uri = uri;
    this.resources = resources;
    this.sourceType = SOURCE.URI;
    // Only uri sources can use the file cache, and only when the global flag was set at
    // construction time.
    useCache = ENABLE_HARD_CACHE;
  }

  /**
   * Create a generative decoder.
   */
  public Decoder() {
    this.sourceType = SOURCE.GENERATIVE;
    useCache = false;
  }

  public Resources getResources() {
    return resources;
  }

  /**
   * Decodes the source size of this {@link Decoder}.
   *
   * @return The full size of the image
   */
  @NonNull
  @WorkerThread
  public final ImageSize getSize() {
    // The size is decoded lazily once and then cached; invalidateSize() forces a new decode.
    ImageSize size = imageSize;
    if (size == null) {
      size = decodeSize();
      imageSize = size;
    }
    return size;
  }

  public final void invalidateSize() {
    imageSize = null;
  }

  /**
   * Calculate a simpler sample of the source to use less memory and get faster results.
   * You can define with the filled boolean if you want to get the surrounding of target (filled)
   * or contained in target.
   *
   * @param targetWidth  The width of your wanted output
   * @param targetHeight The height of your wanted output
   * @param filled       If true the function do calculate the sample to get the surrounding
   *                     rect in target size. Otherwise it will calculate a contained sample.
   * @return The sample.
   */
  @WorkerThread
  public float calculateExactSample(float targetWidth, float targetHeight, boolean filled) {
    ImageSize imageSize = getSize();
    final int width = imageSize.width;
    final int height = imageSize.height;
    // An unknown or empty size yields a sample of 1, which also avoids dividing by zero.
    if (width < 1 || height < 1) {
      return 1;
    }
    final float targetSaspect = targetWidth / targetHeight;
    final float sourceAspect = width / (float) height;

    // Example: a 4000x2000 source with a 1000x1000 target gives a source aspect of 2 against a
    // target of 1. Filled returns 2000/1000 = 2, so the height fits and the width overflows;
    // contained returns 4000/1000 = 4.
    if ((filled && sourceAspect < targetSaspect)
        || (!filled && sourceAspect > targetSaspect)) {
      return imageSize.width / targetWidth;
    } else {
      return imageSize.height / targetHeight;
    }
  }

  /**
   * Returns the bitmap of this decoder.
   *
   * @param targetWidth  The target width.
   *                     This value will help to get a smaller Bitmap if possible or needed.
   * @param targetHeight The target height.
   *                     This value will help to get a smaller Bitmap if possible or needed.
   * @param keepRatio    If true this Method force the return bitmap to be in source size ratio.
   * @param drawState    If there is any simpleDrawable state to render this can be given with this
   *                     parameter.
   * @return A scaled bitmap from the source or null if there is any error or the decoder has no
   * source.
   */
  @Nullable
  @WorkerThread
  public abstract Bitmap getBitmap(int targetWidth, int targetHeight, boolean keepRatio, @Nullable DrawableState drawState);

  /**
   * Returns a cropped bitmap by the input rect.
   *
   * @param sourceRect The first rect of source sizes
   * @param targetRect The second rect of target sizes
   * @return a cropped and scaled bitmap.
   */
  @Nullable
  @WorkerThread
  public abstract Bitmap getBitmap(@NonNull RectF sourceRect, @NonNull RectF targetRect);

  /**
   * Returns a bitmap by the input multi rect with a given sample.
   *
   * @param targetRect The target rect with crop area and scale of target.
   * @param sample     The sample.
   * @return A cropped bitmap.
   */
  public abstract Bitmap getBitmap(@NonNull MultiRect targetRect, int sample);

  /**
   * This method will return an drawable to render if possible.
   *
   * @return The drawable to render.
   */
  @WorkerThread
  public abstract Drawable getDrawable();

  /**
   * Returns the decoder uri.
   * If no uri is set, it is created from the resource id on demand.
   *
   * @return The source uri.
   */
  @NonNull
  public Uri getUri() {
    Uri tempUri = uri;
    if (tempUri == null) {
      tempUri = resourceToUri(getResources(), resourceId);
      // The derived resource uri is stored, so later calls skip the resource name lookups.
      uri = tempUri;
    }
    return tempUri;
  }

  /**
   * Returns an android resource uri for a resource id.
   *
   * @param resources  The resources to get the name from
   * @param resourceId The id of the resource
   * @return The uri to the resources.
   */
  @AnyThread
  public static Uri resourceToUri(Resources resources, int resourceId) {
    return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
        "://" + resources.getResourcePackageName(resourceId)
        + '/' + resources.getResourceTypeName(resourceId)
        + '/' + resources.getResourceEntryName(resourceId));
  }

  public int getRotation() {
    return 0;
  }

  /**
   * The last argument is a rotation passed to MultiRect.rotate. The crop rect is rotated, then
   * clamped to the bitmap bounds.
   */
  public static Bitmap fallbackCrop(Bitmap returnBitmap, RectF crop, int decoder) {
    if (crop != null && returnBitmap != null) {
      final MultiRect multiRect = MultiRect.obtain(crop);
      multiRect.scale(1f / decoder);
      final Rect rect = multiRect.toRect();
      multiRect.recycle();

      // The bitmap is returned unchanged when the rect already covers it exactly.
      if (rect.left != 0 || rect.top != 0
          || rect.width() != returnBitmap.getWidth() || rect.height() != returnBitmap.getHeight()) {
        int width = returnBitmap.getWidth();
        int height = returnBitmap.getHeight();
        if (rect.right > width) {
          rect.right = width;
        }
        if (rect.bottom > height) {
          rect.bottom = height;
        }
        if (rect.left < 0) {
          rect.left = 0;
        }
        if (rect.top < 0) {
          rect.top = 0;
        }

        int left = rect.left;
        int top = rect.top;
        width = rect.width();
        height = rect.height();

        // A crop that is empty after clamping gives the shared empty bitmap instead of an
        // exception from createBitmap.
        if (width > 0 && height > 0) {
          returnBitmap = Bitmap.createBitmap(returnBitmap, left, top, width, height);
        } else {
          returnBitmap = BitmapDefaults.EMPTY_BITMAP;
        }
      }
      // The Rect from toRect() is handed back to the recycler and must not be used afterwards.
      RectRecycler.recycleRect(rect);
    }
    return returnBitmap;
  }

  /**
   * Decodes the source size of this decoder and this value will be hold and return by calling
   * the method {@link Decoder#getSize()}.
   *
   * @return The full size of the image
   */
  @NonNull
  @WorkerThread
  public abstract ImageSize decodeSize();

  public void fixExifRotation() {
  }

  @WorkerThread
  public InputStream getInputStream() throws FileNotFoundException {
    return useCache ? getInputStream(getUri()) : getUncachedInputStream(getUri());
  }

  @AnyThread
  public static ContentResolver getContentResolver() {
    return AppContextHolder.getAppContext().getContentResolver();
  }

  /**
   * This methode does return an {@link InputStream} from a uri.
   * If the uri points to an asset it will try to read from the asset folder.
   * This static method will only return a Uncached stream.
   *
   * @param uri The uri to read for
   * @return The input stream for that uri.
   * @throws FileNotFoundException Nothing is found for that uri.
   */
  @WorkerThread
  public static InputStream getUncachedInputStream(Uri uri) throws FileNotFoundException {
    InputStream stream;
    if (uri == null || uri.getScheme() == null) {
      throw new FileNotFoundException();
    }
    // On a network failure the error is only printed, and the method falls through to the asset
    // and content resolver paths.
    if (uri.getScheme().equals("http") || uri.getScheme().equals("https")
        || uri.getScheme().equals("ftp")) {
      try {
        stream = new URI(uri.toString()).toURL().openStream();
        return stream;
      } catch (URISyntaxException e) {
        e.printStackTrace();
      } catch (MalformedURLException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    String assetPath = AssetResources.isAssetResource(uri) ? AssetResources.getAssetResourcePath(uri) : null;
    if (assetPath != null) {
      try {
        stream = AppContextHolder.getAppContext().getAssets().open(assetPath);
        return stream;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    // Throws FileNotFoundException if the content resolver cannot open the uri.
    return getContentResolver().openInputStream(uri);
  }

  @WorkerThread
  public static InputStream getInputStream(Uri uri) throws FileNotFoundException {
    // Assets are read directly and never copied into the file cache.
    if (!ENABLE_HARD_CACHE || (uri != null && AssetResources.isAssetResource(uri))) {
      return getUncachedInputStream(uri);
    }

    if (uri == null) {
      throw new FileNotFoundException();
    }
    File cacheFile = cacheFileHandler.get(uri.toString());

    if (cacheFile != null) {
      try {
        if (!cacheFile.exists()) {
          createCache(uri);
        }
        // Wait while the cache file is still being written.
        while (cacheFile.exists() && !cacheFile.canRead()) {
          try {
            // little fence do wait until the first creation finish
            Thread.sleep(1);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
        // A FileNotFoundException here falls back to reading the source uncached.
        return new FileInputStream(cacheFile);

      } catch (FileNotFoundException e) {
        // Fall back to the uncached stream
      }
    }

    return getUncachedInputStream(uri);
  }

  @WorkerThread
  public synchronized static void createCache(Uri uri) {

    File cacheFile = cacheFileHandler.get(uri.toString());
    if (cacheFile == null || cacheFile.exists()) {
      return;
    }
    File partFile = new File(cacheFile.getPath() + ".part");
    try {
      cacheFile.setReadable(false);
      InputStream is = getUncachedInputStream(uri);
      OutputStream os;

      os = new BufferedOutputStream(new FileOutputStream(partFile));

      byte[] buffer = new byte[16384];
      int bytesread;
      while ((bytesread = is.read(buffer, 0, buffer.length)) != -1) {
        os.write(buffer, 0, bytesread);
      }
      os.flush();
      os.close();
      is.close();
      if (!partFile.renameTo(cacheFile)) {
        partFile.delete();
      }
      cacheFile.setReadable(true);
    } catch (IOException e) {
      e.printStackTrace();
      partFile.delete();
    }
  }

  public static final class CacheFileHandler {
    /**
     * Uses the external cache directory when it exists, otherwise the internal one.
     */
    public File cacheDir = AppContextHolder.getAppContext().getExternalCacheDir();
    public MessageDigest messageDigest;

    private CacheFileHandler() {
      if (cacheDir == null || !cacheDir.exists()) {
        cacheDir = AppContextHolder.getAppContext().getCacheDir();
      }
      try {
        messageDigest = MessageDigest.getInstance("MD5");
      } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
      }
    }

    public synchronized File get(String hashSource) {
      if (messageDigest == null) return null;
      // The shared MessageDigest is guarded by this handler's lock; the name is the hex MD5 of the uri string,
      // without leading zeros.
      messageDigest.update(hashSource.getBytes());
      String fileName = new BigInteger(1, messageDigest.digest()).toString(16);
      return new File(getCacheDir(), fileName + ".tmp");
    }

    public File getCacheDir() {
      File fileTarget = new File(cacheDir, "image_source_cache");
      if (!fileTarget.exists()) {
        fileTarget.mkdirs();
      }
      return fileTarget;
    }
  }

  /**
   * Called when the decoder will not be used anymore.
   */
  public void recycle() {

  }

  @Nullable
  public DrawableState[] getStateList() {
    return null;
  }

  public boolean isStateful() {
    return false;
  }

  public abstract boolean isVector();
}
