/*
 * Writes a GIF drawable's source bytes to a cache file for Glide. A write failure is reported
 * through the boolean result, not as an exception.
 */
package com.renratro.android.obfuscated;

import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.File;
import java.io.IOException;

/**
 * An {@link ResourceEncoder} that writes {@link com.renratro.android.obfuscated.GifDrawable} data to files.
 */
public class GifDrawableEncoder implements ResourceEncoder<GifDrawable> {
  @NonNull
  @Override
  public EncodeStrategy getEncodeStrategy(@NonNull Options options) {
    // SOURCE means the cached data is the original encoded GIF bytes, not a transformed result.
    return EncodeStrategy.SOURCE;
  }

  @Override
  public boolean encode(@NonNull Resource<GifDrawable> resource, @NonNull File file,
      @NonNull Options options) {
    GifDrawable drawable = resource.get();
    boolean success = false;
    try {
      ByteBufferUtil.toFile(drawable.getBuffer(), file);
      success = true;
    } catch (IOException e) {
      // The warning is logged only if the "GifEncoder" tag is loggable at WARN. In both cases
      // encode returns false.
      if (Log.isLoggable("GifEncoder", Log.WARN)) {
        Log.w("GifEncoder", "Failed to encode GIF drawable data", e);
      }
    }
    return success;
  }
}
