package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * Lets the file cache supply the target file, then encodes the held data into it. The return value
 * reports whether the encoder succeeded.
 */
public class ResourceWriter<DataType> implements FileCache.Writer {
   public final Encoder<DataType> encoder;
   public final DataType data;
   public final DecodeOptions options;

   public ResourceWriter(Encoder<DataType> encoder, DataType data, DecodeOptions options) {
      this.encoder = encoder;
      this.data = data;
      this.options = options;
   }

   @Override
   public boolean write(@NonNull File file) {
      return this.encoder.encode(this.data, file, this.options);
   }
}
