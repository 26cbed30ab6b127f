/*
 * Adapts Glide's Downsampler into a ResourceDecoder for ParcelFileDescriptor sources, and the
 * class requires API 21. Both methods forward their arguments to the Downsampler.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.Downsampler;

import java.io.IOException;

/**
 * A resource decoder that delegates decoding of a {@link ParcelFileDescriptor} to a
 * {@link BitmapDecoder}.
 */
@RequiresApi(21)
public final class FileDescriptorBitmapDecoder implements ResourceDecoder<ParcelFileDescriptor,Bitmap> {
  public final Downsampler decoder;

  public FileDescriptorBitmapDecoder(Downsampler decoder) {
    this.decoder = decoder;
  }

  @Override
  public boolean handles(@NonNull ParcelFileDescriptor source, @NonNull Options options) {
    // The Options are not consulted; the Downsampler alone decides whether this descriptor is
    // supported.
    return this.decoder.handles(source);
  }

  @Nullable
  @Override
  public Resource<Bitmap> decode(@NonNull ParcelFileDescriptor source, int width, int height,
      @NonNull Options options) throws IOException {
    // Width and height are the requested target size, passed through unchanged for the Downsampler
    // to scale against.
    return this.decoder.decode(source, width, height, options);
  }
}
