/*
 * Binds one group of similar photos into the GridLayout of its group header and routes taps on
 * them. bind rebuilds the grid from scratch with square cells sized by the adapter, loads each
 * thumbnail through the adapter's grid helper and draws selection state through bindSelection. A
 * tap reads the adapter's selection mode at that moment. In selection mode it flips the file in
 * the SelectionListener, redraws that one cell and reports the group's picked files; otherwise
 * openViewer hands the whole group to SyncItemSwipeViewerActivity.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.mediabackup.vault.ui.sync.SyncItemSwipeViewerActivity;
import com.renratro.android.mediabackup.vault.ui.views.WatermarkImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The thumbnails of one group of similar photos, laid out in its row like the gallery grid. In
 * selection mode a tap picks or drops the photo; otherwise it opens the group in the full-size
 * viewer, where photos can be kept one by one.
 */
public class SimilarImagesHolder
{
    /**
     * Keeps the picked photos of all groups for the screen.
     */
    public interface SelectionListener
    {
        boolean isFileSelected(MediaFile file);

        void setFileSelected(MediaFile file, boolean checked, GroupItemHolder.GroupHeaderHolder holder);

        /**
         * Told the picked photos of one group after each change in it.
         */
        void onSelectionChanged(List<MediaFile> selectedFiles);
    }

    public final OptimizeStorageAdapter adapter;
    public final Context context;
    public final GroupItemHolder.GroupHeaderHolder header;
    /**
     * The group's photos in display order; openViewer copies them and uses the tapped photo's
     * index as the starting item.
     */
    public final ArrayList<MediaFile> files;
    public final SelectionListener listener;

    public SimilarImagesHolder(@NonNull OptimizeStorageAdapter adapter, @NonNull Context context,
                               @NonNull GroupItemHolder.GroupHeaderHolder header, @NonNull ArrayList<MediaFile> files,
                               @NonNull SelectionListener listener)
    {
        this.adapter = adapter;
        this.context = context;
        this.header = header;
        this.files = files;
        this.listener = listener;
    }

    /**
     * Fills the row's grid with one cell per photo of the group, a column wide each.
     */
    public void bind()
    {
        GridLayout grid = header.imagesGrid;
        // Removing the old cells first lets bind run again on a recycled row without stacking
        // cells.
        grid.removeAllViews();
        // A group longer than the span wraps onto further rows of the same grid.
        grid.setColumnCount(adapter.getSpanCount());
        LayoutInflater inflater = LayoutInflater.from(context);
        int width = adapter.getItemWidth();
        int spacing = adapter.getItemSpacing();
        for (MediaFile file : files)
        {
            WatermarkImageView cell = (WatermarkImageView) inflater.inflate(R.layout.media_grid_item, grid, false);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = width;
            // Height is set equal to width, so every cell is square.
            params.height = width;
            // Spacing is applied on all four sides, so neighbouring cells sit two spacings apart.
            params.setMargins(spacing, spacing, spacing, spacing);
            cell.setLayoutParams(params);
            // The overlay is a flat colour drawable; bindSelection only toggles its visibility.
            cell.getOverlayWatermarkImage().setImageDrawable(new ColorDrawable(PhotoGridItem.SELECTED_OVERLAY_COLOR));
            adapter.getGridHelper().load(file, cell.getContentView());
            bindSelection(cell, file);
            // The lambda captures this cell and its file, so a click always acts on the cell as it
            // was bound.
            cell.setOnClickListener(view -> onCellClicked(cell, file));
            grid.addView(cell);
        }
    }

    public final void bindSelection(WatermarkImageView cell, MediaFile file)
    {
        // Read on every call, so rebinding or tapping after the mode changes shows the current
        // state.
        boolean selectionMode = adapter.isSelectionMode();
        if (selectionMode)
        {
            cell.setUpperRightWatermarkImage(R.drawable.ic_thumbnail_selector);
        }
        else
        {
            cell.setUpperRightWatermarkImage(null);
        }
        // Outside selection mode the overlay is hidden even for files the listener still marks as
        // selected.
        cell.getOverlayWatermarkImage().setVisibility(selectionMode && listener.isFileSelected(file) ? View.VISIBLE : View.GONE);
    }

    public final void onCellClicked(WatermarkImageView cell, MediaFile file)
    {
        // The mode is checked at tap time, not at bind time.
        if (!adapter.isSelectionMode())
        {
            openViewer(file);
            return;
        }
        listener.setFileSelected(file, !listener.isFileSelected(file), header);
        // Only the tapped cell is redrawn here; the other cells change only on the next bind.
        bindSelection(cell, file);

        // The picked files are collected again from the listener on every tap, in group order; for
        // example, picking the third of four photos after the first reports the first and the
        // third.
        List<MediaFile> selected = new ArrayList<>(files.size());
        for (MediaFile groupFile : files)
        {
            if (listener.isFileSelected(groupFile))
            {
                selected.add(groupFile);
            }
        }
        listener.onSelectionChanged(selected);
    }

    /**
     * The viewer gets the group's photos through its static list, starting at the tapped one, with
     * the keep button shown so a photo can leave the group from there.
     */
    public final void openViewer(MediaFile file)
    {
        Intent intent = new Intent(context, SyncItemSwipeViewerActivity.class);
        // The list goes through a static field rather than the intent, so the viewer reads
        // whatever list was set last; the copy keeps later changes to this group out of it.
        SyncItemSwipeViewerActivity.mediaFiles = new ArrayList<>(files);
        // indexOf gives -1 for a file outside the group, and max turns that into the first item.
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.CurrentItem", Math.max(0, files.indexOf(file)));
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayDownloadButton", false);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayShareButton", false);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayKeepButton", true);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayFavoriteButton", false);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayEditButton", false);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.RemoveItemsDeletedFromDeviceFromUI", true);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.ShowCount", true);
        // The adapter's category is passed to the viewer along with the list.
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.OptimizationImageTag", adapter.getCategory());
        context.startActivity(intent);
    }
}
