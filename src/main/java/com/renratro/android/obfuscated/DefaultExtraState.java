/*
 * An ExtraState with no fields: saveEdit does nothing and writeToParcel writes nothing, so CREATOR
 * reads nothing back and returns a fresh instance.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The extra state of an export that carries nothing beyond the settings: the saved file is all
 * there is to an edit, so there is nothing more to save with it.
 */
public class DefaultExtraState implements ExtraState {

    public DefaultExtraState() {
    }

    @Override
    public void saveEdit() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<DefaultExtraState> CREATOR = new Parcelable.Creator<DefaultExtraState>() {
        @Override
        public DefaultExtraState createFromParcel(Parcel source) {
            // Since writeToParcel wrote nothing, reading nothing here leaves the parcel position
            // where the data that follows expects it.
            return new DefaultExtraState();
        }

        @Override
        public DefaultExtraState[] newArray(int size) {
            return new DefaultExtraState[size];
        }
    };
}
