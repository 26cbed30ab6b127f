/*
 * Ties an overlay entry to its asset id by storing that id both as identifier and as the base key.
 * The title is either given directly or read from a string resource.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An entry of the overlay list: it stands for the overlay asset with its identifier, shown by its
 * preview and title.
 */
public abstract class BaseOverlayOption extends BaseListItem {

    /**
     * The id of the overlay asset the entry stands for.
     */
    @NonNull
    protected final String identifier;

    public BaseOverlayOption(@NonNull String identifier, @StringRes int titleResId, ImageSource previewSource) {
        // The title string is read once here, through the app's resources, and stored as text.
        this(identifier, AppContextHolder.getAppResource().getString(titleResId), previewSource);
    }

    public BaseOverlayOption(@NonNull String identifier, String title, ImageSource previewSource) {
        super(title, identifier, previewSource);
        this.identifier = identifier;
    }

    public BaseOverlayOption(@NonNull Parcel in) {
        super(in);
        // The parcel holds only the key, so identifier is rebuilt from it; this relies on
        // identifier and key always being equal.
        this.identifier = key;
    }

    /**
     * @return whether the entry can be chosen
     */
    public abstract boolean isEnabled();
}
