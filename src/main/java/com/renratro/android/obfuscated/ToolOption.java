/*
 * Base for editor options keyed by id. The id is the identity for equals and hashCode and the only
 * field written to a parcel, and each subclass names its asset list through getOptionClass.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An asset or option of an editor tool (a crop aspect, a filter, a font...), known by its id.
 * The asset config keeps the options in one list per option class.
 */
public abstract class ToolOption implements Parcelable {

    @NonNull
    public final String id;

    public ToolOption(@NonNull String id) {
        this.id = id;
    }

    public ToolOption(@NonNull Parcel in) {
        String readId = in.readString();
        // A null string read from the parcel becomes the empty id, so id stays non-null.
        this.id = readId != null ? readId : "";
    }

    @NonNull
    public String getId() {
        return id;
    }

    /**
     * @return the class whose asset list holds this option; subclasses of one option kind return
     * the same class so that they share a list
     */
    @NonNull
    public abstract Class<? extends ToolOption> getOptionClass();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    /**
     * Options are equal when they are of the same class and have the same id.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // Exact class match: a subclass instance never equals an instance of another class with
        // the same id, for example a ToolDescriptor and another ToolOption subclass that both have
        // id "x".
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return id.equals(((ToolOption) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
