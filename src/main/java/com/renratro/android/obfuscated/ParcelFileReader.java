/*
 * Lets Glide read a ParcelFileDescriptor again from its start. Each rewindAndGet seeks the
 * descriptor's file offset back to 0 with lseek and returns the same descriptor. The factory
 * builds one rewinder per descriptor, and isSupported tells callers whether the API 21 calls this
 * relies on are present.
 */
package com.renratro.android.obfuscated;

import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.data.DataRewinder;

import java.io.IOException;

/**
 * Seeks a {@link ParcelFileDescriptor} back to its start before handing it out again.
 */
public final class ParcelFileReader implements DataRewinder<ParcelFileDescriptor> {

  public final DescriptorSeeker seeker;

  @RequiresApi(21)
  public ParcelFileReader(ParcelFileDescriptor descriptor) {
    seeker = new DescriptorSeeker(descriptor);
  }

  /**
   * Callers can check this before creating the factory, since every seek path requires API 21 or
   * higher.
   */
  public static boolean isSupported() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }

  @NonNull
  @Override
  @RequiresApi(21)
  public ParcelFileDescriptor rewindAndGet() throws IOException {
    return seeker.rewind();
  }

  /**
   * The descriptor is not closed here, so it stays open after cleanup.
   */
  @Override
  public void cleanup() {
    // Do nothing.
  }

  @RequiresApi(21)
  public static final class DescriptorSeeker {

    public final ParcelFileDescriptor descriptor;

    public DescriptorSeeker(ParcelFileDescriptor descriptor) {
      this.descriptor = descriptor;
    }

    /**
     * Moves the shared file offset, so any other reader of the same descriptor also sees position
     * 0 afterwards. A descriptor that cannot seek, such as a pipe, makes lseek fail, and that
     * failure surfaces as an IOException.
     */
    public ParcelFileDescriptor rewind() throws IOException {
      try {
        Os.lseek(descriptor.getFileDescriptor(), 0, OsConstants.SEEK_SET);
      } catch (ErrnoException e) {
        throw new IOException(e);
      }
      return descriptor;
    }
  }

  @RequiresApi(21)
  public static final class ParcelFileDescriptorRewinderFactory
      implements DataRewinder.Factory<ParcelFileDescriptor> {
    @NonNull
    @Override
    public DataRewinder<ParcelFileDescriptor> build(@NonNull ParcelFileDescriptor data) {
      return new ParcelFileReader(data);
    }

    @NonNull
    @Override
    public Class<ParcelFileDescriptor> getDataClass() {
      return ParcelFileDescriptor.class;
    }
  }
}
