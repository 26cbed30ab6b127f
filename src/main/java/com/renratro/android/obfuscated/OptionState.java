/*
 * Wraps one int color so it can travel in a Parcel and be compared by value. The Parcel
 * constructor reads back the single int that writeToParcel wrote, and equals and hashCode both use
 * only that int, so two instances of one color match each other in sets and maps.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The value an option item stands for: an ARGB color, such as an entry of a color list.
 */
public class OptionState implements Parcelable {

    /**
     * Rebuilds instances through the Parcel constructor, which must read fields in the same order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<OptionState> CREATOR = new Parcelable.Creator<OptionState>() {
        @Override
        public OptionState createFromParcel(Parcel source) {
            return new OptionState(source);
        }

        @Override
        public OptionState[] newArray(int size) {
            return new OptionState[size];
        }
    };

    public int value;

    public OptionState(int value) {
        this.value = value;
    }

    public OptionState(Parcel in) {
        this.value = in.readInt();
    }

    public int getColor() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        return value == ((OptionState) other).value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
    }
}
