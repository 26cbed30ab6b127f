/*
 * Row objects only hold a file plus helpers shared by the whole grid, such as the tracker, the
 * loader and the listeners. All per-cell work happens in bind, which runs every time RecyclerView
 * reuses a cell for a row. Each visible part is therefore set on both branches, which clears
 * whatever the cell's previous file left behind.
 */
package com.renratro.android.obfuscated;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.ui.views.WatermarkImageView;

/**
 * One cell of a grid: the thumbnail of a photo or video, square, with the play mark and length of
 * a video in its lower bar. In selection mode the cell shows the selector in its upper right
 * corner and a dark overlay once it is selected.
 *
 * The cell view carries the file as its tag and the watermark image carries this row, so a click
 * listener shared by all cells knows which file and which row were tapped.
 */
public class PhotoGridItem extends ListItem<PhotoGridItem.ViewHolder> {

    /**
     * The dark veil over a selected cell.
     */
    public static final int SELECTED_OVERLAY_COLOR = 0x66000000;

    public final ItemWidthProvider widthProvider;
    public final SelectionTracker selectionTracker;
    public final GridLayoutHelper imageLoader;
    @Nullable
    public final View.OnClickListener clickListener;
    @Nullable
    public final View.OnLongClickListener longClickListener;

    public PhotoGridItem(MediaFile file, ItemWidthProvider widthProvider, SelectionTracker selectionTracker,
                         GridLayoutHelper imageLoader, @Nullable View.OnClickListener clickListener,
                         @Nullable View.OnLongClickListener longClickListener) {
        super(file);
        this.widthProvider = widthProvider;
        this.selectionTracker = selectionTracker;
        this.imageLoader = imageLoader;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    /**
     * Replaces the file with a newer copy of the same file, for example after its backup
     * finished. The row stays equal to itself, since files are equal by id.
     */
    public void setFile(MediaFile file) {
        // value is the base row's file field and is read only in bind, so the row must be rebound
        // before the newer file shows.
        value = file;
    }

    @Override
    public int getLayoutId() {
        return R.layout.media_grid_item;
    }

    @Override
    public ViewHolder createViewHolder(View itemView, GalleryController controller) {
        return new ViewHolder(itemView);
    }

    @Override
    public void bind(ViewHolder holder, int position, GalleryController controller) {
        // The cast relies on the root view of media_grid_item being a WatermarkImageView.
        WatermarkImageView cell = (WatermarkImageView) holder.itemView;
        MediaFile file = (MediaFile) value;

        // The width is read on every bind, so the cells follow a change of column count.
        int width = widthProvider.getItemWidth();
        ViewGroup.LayoutParams params = cell.getLayoutParams();
        // Layout params change only when the size differs, since setLayoutParams triggers a new
        // layout; a width of 0 or less leaves the cell's size untouched.
        if (params != null && width > 0 && (params.width != width || params.height != width)) {
            params.width = width;
            params.height = width;
            cell.setLayoutParams(params);
        }

        cell.setTag(file);
        cell.getWatermarkImage().setTag(this);
        imageLoader.load(file, cell.getContentView());

        // Both branches set the lower bar, so a recycled cell that showed a video loses its play
        // mark and length when it is bound to a photo.
        if (file.isVideo()) {
            cell.setLowerLeftWatermarkImage(android.R.drawable.ic_media_play);
            cell.setLowerLeftWatermarkText(AppUtils.formatDuration(file));
        } else {
            cell.setLowerLeftWatermarkImage(null);
            cell.setLowerLeftWatermarkText(null);
        }

        boolean selectionMode = controller.isSelectionMode();
        if (selectionMode) {
            cell.setUpperRightWatermarkImage(R.drawable.ic_thumbnail_selector);
        } else {
            cell.setUpperRightWatermarkImage(null);
        }
        // The overlay drawable is created once per cell view and kept across binds; later binds
        // only change its visibility.
        if (cell.getOverlayWatermarkImage().getDrawable() == null) {
            cell.getOverlayWatermarkImage().setImageDrawable(new ColorDrawable(SELECTED_OVERLAY_COLOR));
        }
        // The overlay needs both selection mode and this row being selected, so outside selection
        // mode it stays hidden even for a row still marked selected.
        cell.getOverlayWatermarkImage().setVisibility(selectionMode && controller.isSelected(this)
                ? View.VISIBLE : View.GONE);

        cell.setOnClickListener(clickListener);
        cell.setOnLongClickListener(longClickListener);
        // Setting a long-click listener, even null, makes a view long-clickable, so this resets a
        // recycled cell to ignore long presses.
        if (longClickListener == null) {
            cell.setLongClickable(false);
        }

        // A cell the grid's item animator is animating (not recyclable meanwhile) is left to it.
        if (holder.isRecyclable()) {
            selectionTracker.trackImpression(cell, position);
        }
    }

    /**
     * Holds one cell. The cell view is a WatermarkImageView.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
