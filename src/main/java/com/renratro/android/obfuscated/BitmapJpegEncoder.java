package com.renratro.android.obfuscated;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;

import java.io.ByteArrayOutputStream;

/**
 * Compresses a {@link Bitmap} resource into a byte array using the given
 * {@link Bitmap.CompressFormat} and quality.
 */
public class BitmapJpegEncoder implements Transformation<Bitmap,byte[]> {
  /**
   * Any Bitmap.CompressFormat may be given; the no-argument constructor picks JPEG.
   */
  public final Bitmap.CompressFormat format;
  /**
   * Passed to Bitmap.compress, which takes 0 to 100.
   */
  public final int quality;

  /**
   * Initialize a jpeg encoder with 100% quality.
   */
  public BitmapJpegEncoder() {
    this(Bitmap.CompressFormat.JPEG, 100);
  }

  /**
   * Initialize an encoder with the given format and quality.
   *
   * @param compressFormat The format to use.
   * @param quality The compression quality.
   */
  public BitmapJpegEncoder(@NonNull Bitmap.CompressFormat compressFormat, int quality) {
    this.format = compressFormat;
    this.quality = quality;
  }

  @Nullable
  @Override
  public Resource<byte[]> transcode(@NonNull Resource<Bitmap> toTranscode,
      @NonNull Options options) {
    // The source resource is recycled after compressing, so callers must not use its bitmap after
    // transcode returns.
    Bitmap bitmap = toTranscode.get();
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    bitmap.compress(format, quality, os);
    // Recycling happens only after compress has written every byte to the stream.
    toTranscode.recycle();
    return new BytesResource(os.toByteArray());
  }
}
