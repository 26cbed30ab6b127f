/*
 * Holds options of one kind, unique by id, and keeps their element class so the list can be
 * rebuilt from a Parcel. add refuses an id that is already present and put replaces it in place;
 * both rely on the linear lookup of get(String). The class is written and read first, and its
 * class loader is used to read the elements back.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * The options of one kind in the asset config, in the order they were added, each id at most
 * once.
 *
 * @param <T> the option kind
 */
public class AssetList<T extends ToolOption> extends ArrayList<T> implements Parcelable {

    @NonNull
    public final Class<T> type;

    public AssetList(@NonNull Class<T> type) {
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    public AssetList(@NonNull Parcel in) {
        this.type = (Class<T>) in.readSerializable();
        // The element class read just before supplies the class loader, so options defined in the
        // app's classes can be unparcelled.
        in.readList(this, type.getClassLoader());
    }

    @NonNull
    public Class<T> getType() {
        return type;
    }

    /**
     * Adds the option unless an option with its id is there already.
     *
     * @return true if it was added
     */
    @Override
    public boolean add(@NonNull T option) {
        // A duplicate id returns false and leaves the list unchanged. Because each check is a
        // linear scan, adding n options costs O(n²) comparisons.
        return get(option.getId()) == null && super.add(option);
    }

    /**
     * Adds the option, replacing an option with the same id in its place.
     */
    public void put(@NonNull T option) {
        // Walks by index so the replacement keeps the old option's position. super.add at the end
        // skips the id check, since the loop has already done it.
        for (int i = 0; i < size(); i++) {
            if (get(i).getId().equals(option.getId())) {
                set(i, option);
                return;
            }
        }
        super.add(option);
    }

    /**
     * @return the option with the id, or null
     */
    @Nullable
    public T get(@Nullable String id) {
        for (T option : this) {
            // The stored option's id is the receiver of equals, so a null id matches nothing and
            // the method returns null.
            if (option.getId().equals(id)) {
                return option;
            }
        }
        return null;
    }

    @SafeVarargs
    public final void addAssets(@NonNull T... options) {
        for (T option : options) {
            // Goes through add, so an id already in the list, or repeated among the arguments, is
            // dropped and the first one kept.
            add(option);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(type);
        dest.writeList(this);
    }

    public static final Creator<AssetList> CREATOR = new Creator<AssetList>() {
        @Override
        public AssetList createFromParcel(Parcel source) {
            return new AssetList(source);
        }

        @Override
        public AssetList[] newArray(int size) {
            return new AssetList[size];
        }
    };
}
