/*
 * Renders a section header in the add-to-album grid. Its select button is hidden when every file
 * in the section is already in the selected album, and it is labelled select or deselect from the
 * adapter's selection state.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.view.View;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.obfuscated.ListItem;
import com.renratro.android.obfuscated.GalleryController;
import com.renratro.android.obfuscated.HeaderItem.HeaderViewHolder;
import com.renratro.android.obfuscated.SelectionTracker;

import java.util.List;

/**
 * This class overrides how SelectableAdapter renders the header item.
 */
public class HeaderItem extends com.renratro.android.obfuscated.HeaderItem {

    private final SelectionAdapter mAdapter;

    public HeaderItem(SelectionAdapter adapter, String text, View.OnClickListener clickListener, View.OnClickListener selectListener) {
        super(text, clickListener, selectListener);
        this.mAdapter = adapter;
    }

    @Override
    public void bind(HeaderViewHolder holder, int position, GalleryController galleryController) {
        // Scans the header's section and stops at the first file not in the selected album. The
        // button shows only in selection mode with at least one such file, since a section made
        // only of album files has nothing left to select.
        List<ListItem> itemsAtPosition = SelectionAdapter.getItemsAt(mAdapter, position);
        List<MediaFile> filesInAlbum = AlbumItemSelectionActivity.getSelectedAlbum().getMediaFiles();
        boolean isAllItemsInAlbum = true;
        for (ListItem item : itemsAtPosition) {
            if (!filesInAlbum.contains((MediaFile) item.getValue())) {
                isAllItemsInAlbum = false;
                break;
            }
        }

        if (mAdapter.isSelectionMode() && !isAllItemsInAlbum) {
            SelectionTracker.show(holder.selectButton, 300);
        } else {
            SelectionTracker.hide(holder.selectButton, 300);
        }

        holder.selectButton.setText(mAdapter.isSelectionMode() && mAdapter.isSelected(this) ?
                R.string.media_thumbnail_deselect : R.string.media_thumbnail_select);
        holder.title.setText(text);

        // The tags point each view back to this header, so code handling clicks on these views can
        // get the header from the view.
        holder.selectButton.setTag(this);
        holder.title.setTag(this);

        holder.itemView.setTag(this);
    }
}
