/*
 * Adapts a Glide encoder to a disk cache writer. It keeps the data and options given at
 * construction and, when the cache supplies a file, encodes the data into it and returns the
 * encoder's success flag.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.cache.DiskCache;

import java.io.File;

public class ResourceWriter<DataType> implements DiskCache.Writer {
   public final Encoder<DataType> encoder;
   public final DataType data;
   public final Options options;

   public ResourceWriter(Encoder<DataType> encoder, DataType data, Options options) {
      this.encoder = encoder;
      this.data = data;
      this.options = options;
   }

   @Override
   public boolean write(@NonNull File file) {
      return this.encoder.encode(this.data, file, this.options);
   }
}
