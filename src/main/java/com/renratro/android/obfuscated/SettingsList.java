/*
 * Carries an editor's product and its settings models across a Parcel. writeToParcel writes the
 * product name, a count and then each non-transient Settings model. The Parcel constructor reads
 * them back in that same order and adopts each one.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import ly.img.android.IMGLYProduct;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateObservable;

/**
 * The settings an editor starts with, handed to the editor activity inside its Intent, and the
 * settings it hands back with its result. Only settings travel in the Parcel; states are made
 * again by whoever reads the list.
 */
public class SettingsList extends EditorSettings implements Parcelable {

    @NonNull
    public final IMGLYProduct product;

    /**
     * A list for the photo editor.
     */
    public SettingsList() {
        this(IMGLYProduct.PESDK);
    }

    public SettingsList(@NonNull IMGLYProduct product) {
        this.product = product;
    }

    public SettingsList(@NonNull Parcel in) {
        // valueOf throws IllegalArgumentException for a name that is not a product.
        this.product = IMGLYProduct.valueOf(in.readString());
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            // This class's loader is passed so the Settings subclasses in the Parcel can be found.
            Settings<?> settings = in.readParcelable(SettingsList.class.getClassLoader());
            if (settings != null) {
                adopt(settings);
            }
        }
    }

    @NonNull
    @Override
    public IMGLYProduct getProduct() {
        return product;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    /**
     * Writes the product and every settings object that is not transient.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(product.name());
        // The reader needs the count before the items, so the models are walked twice with the
        // same test. If the two loops tested differently, the reader would read the wrong number
        // of items.
        int count = 0;
        for (StateObservable model : getModels()) {
            if (model instanceof Settings && !model.isTransient()) {
                count++;
            }
        }
        dest.writeInt(count);
        for (StateObservable model : getModels()) {
            if (model instanceof Settings && !model.isTransient()) {
                dest.writeParcelable((Settings<?>) model, flags);
            }
        }
    }

    public static final Creator<SettingsList> CREATOR = new Creator<SettingsList>() {
        @Override
        public SettingsList createFromParcel(Parcel source) {
            return new SettingsList(source);
        }

        @Override
        public SettingsList[] newArray(int size) {
            return new SettingsList[size];
        }
    };
}
