/*
 * Gives bitmap decoding and Glide image-header parsing one interface over two sources: a file
 * descriptor and an input stream. Each implementation wraps its source in a Glide rewinder, so
 * decodeBitmap, getImageType and getOrientation each read from the start no matter what was read
 * before. Callers call close when finished; only the stream variant releases anything there.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.data.InputStreamRewinder;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface ImageReader {
   @Nullable
   Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException;

   ImageHeaderParser.ImageType getImageType() throws IOException;

   int getOrientation() throws IOException;

   void close();

   /**
    * Requires API 21 because it relies on ParcelFileDescriptorRewinder.
    */
   @RequiresApi(21)
   final class ParcelImageReader implements ImageReader {
      public final ParcelFileDescriptorRewinder parcelReader;
      public final ArrayPool arrayPool;
      public final List<ImageHeaderParser> parsers;

      public ParcelImageReader(ParcelFileDescriptor parcel, List<ImageHeaderParser> parsers, ArrayPool arrayPool) {
         this.arrayPool = Preconditions.checkNotNull(arrayPool);
         this.parsers = Preconditions.checkNotNull(parsers);
         this.parcelReader = new ParcelFileDescriptorRewinder(parcel);
      }

      @Override
      @Nullable
      public Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException {
         // rewindAndGet repositions the descriptor to the start before decoding.
         return BitmapFactory.decodeFileDescriptor(this.parcelReader.rewindAndGet().getFileDescriptor(), null, options);
      }

      /**
       * Does nothing, so the descriptor stays open and its owner must close it.
       */
      @Override
      public void close() {
      }

      @Override
      public ImageHeaderParser.ImageType getImageType() throws IOException {
         // The rewinder itself is passed, so the utility can rewind before each parser it tries.
         return ImageHeaderParserUtils.getType(this.parsers, this.parcelReader, this.arrayPool);
      }

      @Override
      public int getOrientation() throws IOException {
         return ImageHeaderParserUtils.getOrientation(this.parsers, this.parcelReader, this.arrayPool);
      }
   }

   final class StreamImageReader implements ImageReader {
      public final InputStreamRewinder reader;
      public final ArrayPool arrayPool;
      public final List<ImageHeaderParser> parsers;

      public StreamImageReader(InputStream is, List<ImageHeaderParser> parsers, ArrayPool arrayPool) {
         this.arrayPool = Preconditions.checkNotNull(arrayPool);
         this.parsers = Preconditions.checkNotNull(parsers);
         // The rewinder buffers the stream through arrayPool so that it can be read again from the
         // start.
         this.reader = new InputStreamRewinder(is, arrayPool);
      }

      @Override
      @Nullable
      public Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException {
         return BitmapFactory.decodeStream(this.reader.rewindAndGet(), null, options);
      }

      @Override
      public void close() {
         // Releases the buffer that the rewinder took from arrayPool.
         this.reader.cleanup();
      }

      @Override
      public ImageHeaderParser.ImageType getImageType() throws IOException {
         // Rewinds first, so a previous decode or parse does not shift where header parsing
         // begins.
         return ImageHeaderParserUtils.getType(this.parsers, this.reader.rewindAndGet(), this.arrayPool);
      }

      @Override
      public int getOrientation() throws IOException {
         return ImageHeaderParserUtils.getOrientation(this.parsers, this.reader.rewindAndGet(), this.arrayPool);
      }
   }
}
