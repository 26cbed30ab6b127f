/*
 * A tool option that carries a display title for a tool id and can be written to and read from a
 * Parcel. The title comes from a string resource, a plain string or a Parcel. writeToParcel writes
 * the superclass fields first and then the title, the same order the Parcel constructor reads
 * them.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

public class FilterToolOption extends ToolOption {
   /**
    * Android uses CREATOR to rebuild instances, and it does so through the Parcel constructor at
    * the end of the class.
    */
   public static final Parcelable.Creator<FilterToolOption> CREATOR = new Parcelable.Creator<FilterToolOption>() {
      @Override
      public FilterToolOption createFromParcel(Parcel in) {
         return new FilterToolOption(in);
      }

      @Override
      public FilterToolOption[] newArray(int size) {
         return new FilterToolOption[size];
      }
   };
   public String title;

   public FilterToolOption(@NonNull String toolId, @StringRes int resId) {
      super(toolId);
      // Resolves the string resource once, at construction, using the application context, so the
      // title stays in whatever locale was active at that moment.
      this.title = AppContextHolder.getAppContext().getString(resId);
   }

   @Override
   @NonNull
   public Class<? extends ToolOption> getOptionClass() {
      return FilterToolOption.class;
   }

   public String getTitle() {
      return this.title;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel parcel, int i) {
      // The superclass fields go first and the title last. The Parcel constructor reads in this
      // same order, and changing one side without the other would misread the data.
      super.writeToParcel(parcel, i);
      parcel.writeString(this.title);
   }

   public FilterToolOption(@NonNull String toolId, String title) {
      super(toolId);
      this.title = title;
   }

   public FilterToolOption(Parcel in) {
      super(in);
      this.title = in.readString();
   }
}
