package ly.img.android.pesdk.backend.decoder;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import java.lang.reflect.InvocationTargetException;

import ly.img.android.pesdk.backend.decoder.system.NativeSupportedDecoder;
import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoder;
import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoderDrawable;
import ly.img.android.pesdk.backend.decoder.vector.XmlDrawableDecoder;

/**
 * List of Image file formats.
 */
public enum ImageFileFormat {
  /**
   * Can not decode the file format.
   */
  UNSUPPORTED(NullDecoder.class),
  /**
   * GIF.
   */
  GIF(GifDecoder()),
  /**
   * An {@link CanvasDecoder} decoder.
   */
  CANVAS(CanvasDecoder.class),
  /**
   * Windows Bitmap.
   */
  BMP(NativeSupportedDecoder.class),
  /**
   * TIFF.
   */
  @Deprecated
  TIFF(NullDecoder.class),
  /**
   * PNG.
   */
  PNG(NativeSupportedDecoder.class),
  /**
   * JPEG.
   */
  JPEG(NativeSupportedDecoder.class),
  /**
   * HEIC.
   */
  HEIC(NativeSupportedDecoder.class),
  /**
   * WEBP.
   */
  WEBP(NativeSupportedDecoder.class),
  /**
   * An **Xml** or **Vector** drawable decoder.
   */
  XML_DRAWABLE(XmlDrawableDecoder.class);


  /**
   * Set to false the first time GifDecoder() fails to load the class, which happens during enum
   * initialization.
   */
  public static boolean hasGifDecoder;

  public static Class GifDecoder() {
    try {
      // The class is looked up by name, so GIF support is used only when that decoder class is
      // present; otherwise GIF falls back to the native decoder.
      Class gifDecoderClass = Class.forName("ly.img.android.pesdk.backend.decoder.GifDecoder");
      hasGifDecoder = true;
      return gifDecoderClass;
    } catch (ClassNotFoundException e) {
      hasGifDecoder = false;
      return NativeSupportedDecoder.class;
    }
  }

  public Class<? extends Decoder> decoderClass;

  ImageFileFormat(Class<? extends Decoder> clazz) {
    decoderClass = clazz;
  }

  /**
   * Get the string represented mime type.
   *
   * @return The mime type.
   */
  public String getMimeType() {
    switch (this) {
      case BMP:
        return "image/bmp";
      case GIF:
        return "image/gif";
      case PNG:
        return "image/png";
      case JPEG:
        return "image/jpeg";
      case WEBP:
        return "image/webp";
      case TIFF:
        return "image/tiff";
      case HEIC:
        return "image/heic";
      case XML_DRAWABLE:
        return "text/xml";
      case CANVAS:
      case UNSUPPORTED:
      default:
        return "unsupported";
    }
  }

  /**
   * Get an decoder for a drawable resource id.
   *
   * @param resources  The resource object that has the resource
   * @param resourceId The id of the drawable in the Resource class
   */
  public Decoder getDecoder(Resources resources, int resourceId) {
    try {
      // Reflection needs a public (Resources, int) constructor on the decoder class; any failure
      // becomes a RuntimeException.
      return decoderClass.getConstructor(Resources.class, int.class).newInstance(resources, resourceId);
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    throw new RuntimeException("Decoder: " + decoderClass.getName() + " is broken");
  }

  /**
   * Get an decoder for an image {@link Uri}.
   *
   * @param resources The resource object that has the resource
   * @param uri       The uri to the image
   */
  public Decoder getDecoder(Resources resources, Uri uri) {
    try {
      return decoderClass.getConstructor(Resources.class, Uri.class).newInstance(resources, uri);
    } catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
      throw new RuntimeException("Decoder: " + decoderClass.getName() + " is broken");
    }
  }

  public Decoder getDecoder(Context context, Class<? extends CanvasDecoderDrawable> canvasDecoderDrawableClass, Integer exifOrientation) {
    try {
      // Looks up a (Context, Class, Long) constructor and passes the orientation as a Long. If that fails and no
      // orientation was given, the two-argument constructor is tried.
      return decoderClass.getConstructor(Context.class, Class.class, Long.class).newInstance(context, canvasDecoderDrawableClass, exifOrientation == null ? null : Long.valueOf(exifOrientation));
    } catch (Exception e) {
      if (exifOrientation == null) {
        try {
          return decoderClass.getConstructor(Context.class, Class.class).newInstance(context, canvasDecoderDrawableClass);
        } catch (Exception e2) {
          // Exception will be thrown later on
        }
      }

      throw new RuntimeException("Decoder: " + decoderClass.getName() + " is broken");
    }
  }
}
