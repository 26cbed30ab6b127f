/*
 * ExifOperation that reads EXIF data through Exify with a fixed option value and leaves all
 * parceling to its parent. The Parcel constructor and CREATOR let an instance be rebuilt after
 * writeToParcel has written it.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;

import ly.img.android.pesdk.backend.exif.Exify;

public class ExifProcessor extends ExifOperation {

  public ExifProcessor() {
  }

  @Override
  public void loadExif(Exify exify, InputStream inputStream) throws IOException {
    exify.readExif(inputStream, 63);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }

  public ExifProcessor(Parcel in) {
    super(in);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Android uses CREATOR to unparcel instances. createFromParcel must read the same layout that
   * writeToParcel produced, and here that layout comes entirely from the parent.
   */
  public static final Parcelable.Creator<ExifProcessor> CREATOR = new Parcelable.Creator<ExifProcessor>() {
    public ExifProcessor createFromParcel(Parcel source) {
      return new ExifProcessor(source);
    }

    public ExifProcessor[] newArray(int size) {
      return new ExifProcessor[size];
    }
  };
}
