/*
 * Defines a row as one value plus its layout, holder creation and binding. equals and hashCode
 * read only the runtime class and the mutable value field. A row whose value is changed after it
 * has been put into a hash-based collection is therefore no longer found there.
 */
package com.renratro.android.obfuscated;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;

/**
 * One row of a GalleryController: a section header, a thumbnail or any other row. The row knows
 * its layout, makes the holder for an inflated view and binds itself into it; the controller only
 * keeps the rows in order.
 *
 * Two rows are equal when they are of the same class and hold equal values, so a controller finds
 * the row of a file or a section by building a new row for it and looking it up.
 */
public abstract class ListItem<VH extends RecyclerView.ViewHolder> {

    /**
     * What the row shows: the MediaFile of a thumbnail, the title of a header, and so on.
     */
    public Object value;

    public ListItem(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /**
     * The file this row shows, or null for rows such as headers that show none. Only rows with a
     * file count as content: they are the ones that can be selected.
     */
    @Nullable
    public MediaFile getMediaFile() {
        // A row whose value is null or of any other class gives null.
        return value instanceof MediaFile ? (MediaFile) value : null;
    }

    /**
     * The layout the row is inflated from. It is also the row's view type, so rows sharing a
     * layout share their holders.
     */
    public abstract int getLayoutId();

    public abstract VH createViewHolder(View itemView, GalleryController controller);

    public abstract void bind(VH holder, int position, GalleryController controller);

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Comparing exact classes instead of using instanceof keeps a header and a thumbnail with
        // equal values apart, and keeps equals symmetric between subclasses.
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        Object otherValue = ((ListItem<?>) other).value;
        // Two rows of one class that both hold null are equal.
        return value == null ? otherValue == null : value.equals(otherValue);
    }

    @Override
    public int hashCode() {
        // Matches equals, since equal values give equal hashes; the class is not part of the hash,
        // so rows of different classes that share a value collide but stay unequal.
        return value == null ? 0 : value.hashCode();
    }
}
