/*
 * A toggle-style option that draws one of two image sources depending on a selected flag and never
 * becomes selectable in the normal sense. Parcel support comes from the superclass, with a creator
 * that rebuilds instances from a parcel.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class ToggleImageOption extends OptionItem {

  /**
   * Android uses this creator to rebuild instances and arrays from a parcel.
   */
  public static final Parcelable.Creator<ToggleImageOption> CREATOR = new Parcelable.Creator<ToggleImageOption>() {
    @Override
    public ToggleImageOption createFromParcel(Parcel in) {
      return new ToggleImageOption(in);
    }

    @Override
    public ToggleImageOption[] newArray(int size) {
      return new ToggleImageOption[size];
    }
  };
  public ImageSource enabledIcon = ImageSource.create(DrawableIds2.imgly_icon_option_text_design_inverted_enabled);
  public ImageSource disabledIcon = ImageSource.create(DrawableIds2.imgly_icon_option_text_design_inverted_disabled);

  public boolean selected = false;

  public ToggleImageOption(final int identifier) {
    // Passes null for the superclass's remaining two arguments, so only the identifier is set.
    super(identifier, (String) null, null);
  }

  public ToggleImageOption(final Parcel in) {
    // Field initializers still run after this, so a rebuilt option starts unselected with the
    // default icons.
    super(in);
  }

  /**
   * maxSize is ignored, and the full bitmap of the current image source is returned.
   */
  @Override
  public Bitmap getIcon(int maxSize) {
    return getImageSource().getBitmap();
  }

  @Nullable
  @Override
  public Bitmap getIconBitmap() {
    // The 0 has no effect because getIcon ignores its size argument.
    return getIcon(0);
  }

  @Override
  public boolean isSelectable() {
    // Always false, so selection state lives only in the selected flag set through setSelected.
    return false;
  }

  // Enabled icon while selected, disabled icon otherwise.
  public ImageSource getImageSource() {
    return selected ? enabledIcon : disabledIcon;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writes only the superclass state, so the selected flag and the icons do not travel through a
    // parcel.
    super.writeToParcel(dest, flags);
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }
}
