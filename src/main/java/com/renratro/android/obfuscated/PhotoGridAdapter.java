/*
 * Shows a fixed list of photo rows in a RecyclerView grid, using the gallery controller's binding
 * but none of its own loading or grouping. Rows arrive through setItems, loadMediaFiles just
 * returns their files, and regroup and layout calls only redraw. Each bound cell gets its file as
 * tag and the single shared click listener. Change broadcasts are matched against the rows shown:
 * updates, additions and device-only deletions redraw the matching rows, while full deletions
 * rebuild the list without the deleted files.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;

import java.util.ArrayList;
import java.util.List;

/**
 * The preview grid of a search result's photos. The screen builds the rows (PhotoGridItem) and
 * hands them over with setItems; nothing is loaded here. A tap on a photo goes to the screen's
 * click listener with the photo's MediaFile as the view's tag. Files deleted while the result is
 * shown leave the grid.
 */
public class PhotoGridAdapter extends GalleryController<MediaFile, RecyclerView.ViewHolder> {

    /**
     * Side of each square cell in pixels, fixed for the adapter's life; createItem passes it to
     * every row through a lambda.
     */
    public final int itemWidth;
    public final View.OnClickListener clickListener;
    /**
     * Loads the thumbnails for the rows, which the screen passes to each PhotoGridItem.
     */
    public final GridLayoutHelper displayMode;
    /**
     * The selection state of the rows this adapter makes itself.
     */
    public final SelectionTracker selectionTracker = new SelectionTracker();

    public PhotoGridAdapter(@NonNull Activity activity, int itemWidth, @NonNull View.OnClickListener clickListener) {
        super(activity);
        this.itemWidth = itemWidth;
        this.clickListener = clickListener;
        // Uses the application context so the loader does not hold on to the activity; the size is
        // set once here and again in recalculateLayout.
        displayMode = new GridLayoutHelper(activity.getApplicationContext());
        displayMode.setImageSize(itemWidth, itemWidth);
    }

    @NonNull
    public GridLayoutHelper getDisplayMode() {
        return displayMode;
    }

    /**
     * Shows the given rows in place of the current ones.
     */
    public void setItems(@NonNull List<? extends ListItem> rows) {
        // items is the controller's own list, so it is emptied and refilled in place; an empty
        // rows list empties the grid.
        items.clear();
        items.addAll(rows);
        // A full refresh is used because the new rows need not line up with the old ones by
        // position.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The row binds its cell first; the tag and listener are then set again here, so a tap
        // always reaches this adapter's listener with the row's file, whatever the row itself set.
        super.onBindViewHolder(holder, position);
        holder.itemView.setTag(items.get(position).getMediaFile());
        holder.itemView.setOnClickListener(clickListener);
    }

    /**
     * The files of the rows shown; the screen's search decides them, so nothing is read here.
     */
    @NonNull
    @Override
    public List<MediaFile> loadMediaFiles(@NonNull Context context) {
        return getAllMediaFiles();
    }

    @Override
    public ListItem createItem(MediaFile value) {
        // Rows made here share the adapter's selection tracker and loader and get no long-click
        // listener, so a long press on them does nothing.
        return new PhotoGridItem(value, () -> itemWidth, selectionTracker, displayMode, clickListener, null);
    }

    /**
     * The preview has no sections.
     */
    @Nullable
    @Override
    public String getSectionTitle(int position) {
        return null;
    }

    /**
     * The rows keep the order the search gave them; a regroup only redraws them.
     */
    @Override
    public void regroupItems(int childCount) {
        notifyDataSetChanged();
    }

    /**
     * The cell size is the screen's, fixed when the adapter is made.
     */
    @Override
    public void recalculateLayout() {
        displayMode.setImageSize(itemWidth, itemWidth);
    }

    /**
     * A scanned file the result already shows, for example one restored, is redrawn; other new
     * files wait for the next search.
     */
    @Override
    public void onItemsAdded(List<MediaFile> files) {
        onItemsUpdated(files);
    }

    /**
     * Redraws the rows of files whose state changed, for example one that finished uploading.
     */
    @Override
    public void onItemsUpdated(List<MediaFile> files) {
        for (MediaFile file : files) {
            // A broadcast with no item (a sync status) comes as a list holding null.
            for (int i = 0; file != null && i < items.size(); i++) {
                // MediaFile.equals decides the match, and every matching row is redrawn, not just
                // the first one.
                if (file.equals(items.get(i).getMediaFile())) {
                    notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    public void onItemsDeleted(List<MediaFile> files, long bytes, UIEventAction uiEventAction) {
        // Kept rows are copied into a new list rather than removed in place, so items is never
        // changed while it is being walked.
        List<ListItem> kept = new ArrayList<>(items.size());
        for (ListItem row : items) {
            if (!files.contains(row.getMediaFile())) {
                kept.add(row);
            }
        }
        // The rows are replaced only when something was actually removed, so deleting files that
        // are not shown causes no full redraw.
        if (kept.size() != items.size()) {
            setItems(kept);
        }
    }

    /**
     * A file deleted from the device only is still in the cloud, so it stays, drawn from its
     * thumbnail.
     */
    @Override
    public void onItemsDeletedFromDevice(List<MediaFile> files, long bytes, UIEventAction uiEventAction) {
        onItemsUpdated(files);
    }
}
