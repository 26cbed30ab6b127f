/*
 * Does for a row that a screen supplies what ListItem does for the controller's own rows: it names
 * the layout, creates the holder and binds it. The controller can therefore inflate and bind the
 * row like any other row, outside its data.
 */
package com.renratro.android.obfuscated;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;

/**
 * A fixed row that a screen puts above a GalleryController's own rows, such as the profile picture
 * on a person's page. The controller keeps it at the top through every reload.
 */
public interface ItemHolderCallbacks<VH extends RecyclerView.ViewHolder> {

    int getLayoutId();

    VH onCreateViewHolder(View itemLayout, GalleryController controller);

    void onBindViewHolder(VH holder, int position, GalleryController controller);

    /**
     * The file the row stands for, or null when it stands for none and cannot be selected.
     */
    @Nullable
    MediaFile getMediaFile();
}
