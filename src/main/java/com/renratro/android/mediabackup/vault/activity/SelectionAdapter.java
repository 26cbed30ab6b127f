/*
 * Adapter for the add-to-album grid that treats files already in the selected album as selected
 * and leaves them out of section selection. It builds MediaSelectionItem cells and the local
 * HeaderItem headers, which read state back through the static accessors. Every section toggle is
 * reported to each multi-select listener.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.obfuscated.ListItem;
import com.renratro.android.obfuscated.MultiSelectListener;
import com.renratro.android.obfuscated.PhotoGridItem;
import com.renratro.android.obfuscated.HeaderItem;
import com.renratro.android.obfuscated.SelectableAdapter;

import java.util.List;

/**
 * This class filters items that are already part of an album. They will be un-selectable and rendered as such
 */
public class SelectionAdapter extends SelectableAdapter {
    public SelectionAdapter(AlbumItemSelectionActivity.AlbumItemSelectionFragment fragment, Activity activity, RecyclerView photoRecyclerView, List mediaTypes) {
        super(activity, photoRecyclerView, mediaTypes);
    }

    /**
     * This accessor and getHostActivity both return the same activity field; the item classes use
     * them to reach it.
     */
    public static Activity getActivity(SelectionAdapter adapter) {
        return adapter.activity;
    }

    public static Activity getHostActivity(SelectionAdapter adapter) {
        return adapter.activity;
    }

    /**
     * Returns the items of the section whose header sits at the given position.
     */
    public static List getItemsAt(SelectionAdapter adapter, int position) {
        return adapter.getSectionItems(position);
    }

    @Override
    public PhotoGridItem createItem(MediaFile file) {
        return new MediaSelectionItem(this, file, this::getItemWidth, itemState, thumbnailCache, clickListener, itemLongClickListener, file);
    }

    @Override
    public HeaderItem createSectionHeader(String text) {
        return new com.renratro.android.mediabackup.vault.activity.HeaderItem(this, text, headerClickListener, headerSelectListener);
    }

    @Override
    public boolean isSelected(ListItem item) {
        // Album files count as selected even when they are not in selectedItems; values that are
        // not MediaFile count only when they are in selectedItems.
        return selectedItems.contains(item) ||
                item.getValue() instanceof MediaFile &&
                AlbumItemSelectionActivity.getSelectedAlbum().getMediaFiles().contains(((MediaFile) item.getValue()));
    }

    @Override
    public void setSectionSelected(int position, boolean isAdd) {
        List<ListItem> itemsAtPosition = getSectionItems(position);
        List<MediaFile> filesInAlbum = AlbumItemSelectionActivity.getSelectedAlbum().getMediaFiles();

        for (ListItem item : itemsAtPosition) {
            // Filter out items already added to an album
            if (filesInAlbum.contains((MediaFile) item.getValue())) {
                // Skipping album files keeps them out of selectedItems, so the count sent to
                // listeners covers only newly chosen files.
                continue;
            }

            if (isAdd) {
                selectedItems.add(item);
            } else {
                selectedItems.remove(item);
            }
        }

        for (MultiSelectListener listener : multiSelectListeners) {
            // Sends the total selection size, so the activity's button reflects every section and
            // not just this one.
            listener.onItemsUpdated(selectedItems.size(), position);
        }

        // Rebinds the rows after the header; for example, a header at 10 with 4 items refreshes
        // positions 11 through 14.
        notifyItemRangeChanged(position + 1, itemsAtPosition.size());
    }
}
