/*
 * Defines a transform tool option with a fixed id, label and reset icon that offers no
 * sub-options, and that is written to and rebuilt from a Parcel entirely by its base class.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class CropResetOption extends TransformToolOption {

	public CropResetOption() {
		// Id, label and icon are fixed here, so every instance built this way is configured
		// identically.
		super(
			"imgly_crop_reset",
			StringIds.pesdk_transform_button_resetCrop,
			ImageSource.create(DrawableIds.imgly_icon_reset)
		);
	}

	@Override
	public boolean hasSubOptions() {
		return false;
	}

	//MARK: Parcelable implementation
	//=================================================================================

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	/**
	 * Used by CREATOR; the base constructor reads the fields in the order the base writeToParcel
	 * wrote them, since this class adds no state of its own.
	 */
	public CropResetOption(Parcel in) {
		super(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<CropResetOption> CREATOR = new Parcelable.Creator<CropResetOption>() {
		@Override
		public CropResetOption createFromParcel(Parcel source) {
			return new CropResetOption(source);
		}

		@Override
		public CropResetOption[] newArray(int size) {
			return new CropResetOption[size];
		}
	};
}
