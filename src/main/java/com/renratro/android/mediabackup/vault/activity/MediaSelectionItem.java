/*
 * Grid cell for the add-to-album picker that locks files already in the selected album. After the
 * base bind, a file whose id matches an album file gets a black overlay at 0.8 alpha, loses its
 * selection watermark and is disabled. Any other file gets a normal, selectable cell back. The
 * overlay view is kept as the tag of the upper-right watermark image, which marks whether this
 * recycled view already carries one.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.mediabackup.vault.ui.views.WatermarkImageView;
import com.renratro.android.obfuscated.GalleryController;
import com.renratro.android.obfuscated.GridLayoutHelper;
import com.renratro.android.obfuscated.ItemWidthProvider;
import com.renratro.android.obfuscated.PhotoGridItem;
import com.renratro.android.obfuscated.SelectionTracker;

public class MediaSelectionItem extends PhotoGridItem {

    private final SelectionAdapter mAdapter;
    /**
     * The same file the base item receives, since SelectionAdapter passes it twice; only its id is
     * compared.
     */
    private final MediaFile mFile;

    public MediaSelectionItem(SelectionAdapter adapter, MediaFile file, ItemWidthProvider widthProvider,
                              SelectionTracker selectionTracker, GridLayoutHelper imageLoader,
                              View.OnClickListener clickListener, View.OnLongClickListener longClickListener,
                              MediaFile sFile) {
        super(file, widthProvider, selectionTracker, imageLoader, clickListener, longClickListener);
        this.mAdapter = adapter;
        mFile = sFile;
    }

    @Override
    public void bind(ViewHolder holder, int position, GalleryController galleryController) {
        super.bind(holder, position, galleryController);

        WatermarkImageView layout = (WatermarkImageView) holder.itemView;

        for (MediaFile f : AlbumItemSelectionActivity.getSelectedAlbum().getMediaFiles()) {
            // The match is by id rather than by instance, so a different MediaFile object for the
            // same file still counts as in the album.
            if (f.id == mFile.id) {
                // If this item is already in album, render it "disabled"
                if (layout.getUpperRightWatermarkImage().getTag() == null) {
                    // Dim the thumbnail with a dark overlay
                    View checkbox = new View(SelectionAdapter.getActivity(mAdapter));
                    checkbox.setBackgroundColor(ContextCompat.getColor(SelectionAdapter.getHostActivity(mAdapter), android.R.color.black));
                    checkbox.setAlpha(0.8f);
                    layout.addView(checkbox, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    // Keeping the overlay in the tag stops a rebind from stacking a second overlay
                    // and lets a later bind for another file remove it.
                    layout.getUpperRightWatermarkImage().setTag(checkbox);
                }

                layout.setUpperRightWatermarkImage(null);
                layout.setEnabled(false);

                // Returning skips the restore steps below.
                return;
            }
        }

        // Clean-up if we are re-used for a different item
        if (layout.getUpperRightWatermarkImage().getTag() != null) {
            layout.removeView((View) layout.getUpperRightWatermarkImage().getTag());
        }
        // The restore runs on every bind of a file outside the album, overlay or not, so a cell
        // reused from a locked file becomes selectable again.
        layout.getUpperRightWatermarkImage().setTag(null);
        layout.setUpperRightWatermarkImage(R.drawable.ic_thumbnail_selector);
        layout.setEnabled(true);
    }
}
