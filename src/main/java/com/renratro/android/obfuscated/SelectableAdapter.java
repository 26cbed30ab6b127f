/*
 * Keeps a flat list of section headers and media thumbnails for a grid RecyclerView, where a
 * thumbnail fills one span and any other item fills a whole row. Media arriving through the add,
 * update and delete callbacks is dropped if its type is not allowed or it is marked duplicate or
 * restricted. The rest is merged into sections grouped by a MediaSorter built from the current
 * sizeIndex, and headers left with no media are pruned. Attaching to the RecyclerView sets up the
 * grid layout, spacing, recycling cleanup, selection overlays and touch handling. A click toggles
 * selection in selection mode and otherwise opens a swipe viewer over all media.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.mediabackup.vault.ui.adapter.SmoothScrollGridLayoutManager;
import com.renratro.android.mediabackup.vault.ui.sync.SyncItemSwipeViewerActivity;
import com.renratro.android.mediabackup.vault.ui.views.WatermarkImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An adapter for the media grid that groups items under section headers and supports selection and pinch zooming.
 */
public class SelectableAdapter extends GalleryController<MediaFile, PhotoGridItem.ViewHolder> implements StringResolver
{
    /**
     * Shared by every PhotoGridItem. The constructor sizes it to half the item width, one entry is
     * dropped each time a holder is recycled, and release() clears it.
     */
    public final GridLayoutHelper thumbnailCache;
    public final View.OnClickListener clickListener;
    /**
     * Allowed media kinds. A photo or video whose kind is missing here is ignored by add, update
     * and remove, and loadMediaFiles only queries these kinds.
     */
    public final List<MediaType> mediaTypes;

    public SelectionController selectionController;
    public RecyclerView recyclerView;
    public final SelectionTracker itemState;
    /**
     * True only while onItemsAdded runs insertItems. A new section is then placed by sort order
     * instead of appended at the end.
     */
    public boolean inserting;
    public int spanCount;
    public int itemWidth;
    /**
     * Set only during regroupItems, so insertItems skips per-item notifications and one
     * notifyDataSetChanged replaces them.
     */
    public boolean suppressNotifications;

    @SuppressLint("ClickableViewAccessibility")
    public SelectableAdapter(Activity activity, RecyclerView recyclerView, List<MediaType> mediaTypes)
    {
        super(activity);
        // Set while no observer is registered; RecyclerView throws if stable ids are changed after
        // observers attach.
        setHasStableIds(true);
        this.mediaTypes = mediaTypes;
        this.recyclerView = recyclerView;
        selectionController = new SelectionController(this);
        clickListener = new ItemClickListener();
        itemState = new SelectionTracker();
        thumbnailCache = new GridLayoutHelper(activity.getApplicationContext());

        // Fills spanCount and itemWidth. The RecyclerView has no layout manager yet, so only these
        // fields change here.
        recalculateLayout();

        // This runs after recalculateLayout(), so it uses the width computed from the span count.
        int thumbnailSize = (int)(itemWidth * .5);
        thumbnailCache.setImageSize(thumbnailSize, thumbnailSize);
    }

    public int getSpanCount()
    {
        return spanCount;
    }

    public int getItemWidth()
    {
        return itemWidth;
    }

    public PhotoGridItem createItem(MediaFile file)
    {
        // Builds a new wrapper each call. Callers also use it as a lookup key in items.indexOf and
        // contains, so matching depends on PhotoGridItem.equals. Width is passed as a method
        // reference, so the item reads the current value after a relayout.
        return new PhotoGridItem(file, this::getItemWidth, itemState, thumbnailCache, clickListener, itemLongClickListener);
    }

    public boolean isFilteredOut(MediaFile file)
    {
        // Files that are neither photo nor video never match. For example, with mediaTypes
        // [Photo], a video returns true and a photo returns false.
        return (file.isPhoto() && !mediaTypes.contains(MediaType.Photo))
                || (file.isVideo() && !mediaTypes.contains(MediaType.Video));
    }

    public void applyGridPadding(View view)
    {
        int spacing = gridSpacing;
        // The item decoration adds gridSpacing on every side of each item, and this negative
        // horizontal padding cancels that spacing at the outer edges.
        view.setPadding(-spacing, 0, -spacing, 0);
    }

    public Map<String, List<MediaFile>> groupBySection(List<MediaFile> list)
    {
        return MediaSorter.Companion.groupByHeader(MediaSorter.Companion.create(activity, sizeIndex), list);
    }

    @Override
    public void onItemsDeletedFromDevice(List<MediaFile> mediaList, long freeableMedia, UIEventAction eventAction)
    {
        // Removal from the device keeps the items in the grid and only refreshes their files.
        onItemsUpdated(mediaList);
    }

    @Override
    public void onItemsDeleted(@NonNull List<MediaFile> mediaList, long freeableMedia, UIEventAction eventAction)
    {
        removeMedia(mediaList);
    }

    @Override
    public void onItemsAdded(List<MediaFile> mediaList)
    {
        // Drop filtered media and media that is already in the grid (existing items are refreshed)
        Iterator<MediaFile> iter = mediaList.iterator();
        while (iter.hasNext())
        {
            MediaFile file = iter.next();
            // updateItem refreshes a file already in the grid and returns its index, so known
            // files are refreshed and dropped here in one step. Removal changes the caller's list,
            // which afterwards holds only the new files.
            if (isFilteredOut(file) || file.isDuplicate() || file.isRestricted() || updateItem(file) >= 0)
            {
                iter.remove();
            }
        }

        if (mediaList.size() > 0)
        {
            // Listeners hear the count only when the grid goes from empty to filled. Later
            // additions are not reported.
            boolean wasItemsEmpty = items.isEmpty();
            inserting = true;
            insertItems(mediaList);
            inserting = false;

            if (wasItemsEmpty)
            {
                for (MultiSelectListener listener : multiSelectListeners)
                {
                    listener.onItemCountChanged(items.size());
                }
            }
        }
    }

    @Override
    public void onItemsUpdated(List<MediaFile> mediaList)
    {
        for (MediaFile file : mediaList)
        {
            // Null entries are skipped; files that pass the filters but are not in the grid are
            // ignored by updateItem.
            if (file != null && !isFilteredOut(file) && !file.isDuplicate() && !file.isRestricted())
            {
                updateItem(file);
            }
        }
    }

    public void removeMedia(List<MediaFile> mediaList)
    {
        // Filtered files are removed from the caller's list. Files that pass the filters but are
        // not in the grid are left in it and cause no change.
        Iterator<MediaFile> iter = mediaList.iterator();
        while (iter.hasNext())
        {
            MediaFile file = iter.next();

            if (isFilteredOut(file) || file.isDuplicate() || file.isRestricted())
            {
                iter.remove();
            }
            else
            {
                PhotoGridItem item = createItem(file);
                int pos = items.indexOf(item);

                if (pos >= 0)
                {
                    items.remove(pos);
                    notifyItemRemoved(pos);

                    // After a removal, a header followed directly by another header has lost its
                    // last file. For example, removing A from [H1, A, H2, B] leaves [H1, H2, B],
                    // and H1 at index 0 is then removed.
                    ListItem prev = null;
                    int prevPos = pos - 1;
                    // prev is read only while pos is still inside the list. When the removed item
                    // was last, the empty trailing section is handled after the loop.
                    if (prevPos >= 0 && pos < items.size())
                    {
                        prev = items.get(prevPos);
                    }
                    ListItem next = null;
                    if (pos < items.size())
                    {
                        next = items.get(pos);
                    }

                    if (prev instanceof HeaderItem
                            && next instanceof HeaderItem)
                    {
                        items.remove(prevPos);
                        notifyItemRemoved(prevPos);
                    }
                }
            }
        }

        // Covers a section emptied at the end. For example, removing B from [H1, A, H2, B] leaves
        // [H1, A, H2], and H2 is removed.
        int lastIndex = items.size() - 1;
        if (items.size() > 0 && items.get(lastIndex) instanceof HeaderItem)
        {
            items.remove(lastIndex);
            notifyItemRemoved(lastIndex);
        }

        if (items.isEmpty())
        {
            for (MultiSelectListener listener : multiSelectListeners)
            {
                listener.onItemCountChanged(0);
            }
        }
    }

    /**
     * Returns the list index of the matching item, or -1 with no change when the file is not
     * shown. On a match the item takes the new file and that row is rebound.
     */
    public final int updateItem(MediaFile item)
    {
        PhotoGridItem gridItem = createItem(item);
        int index = items.indexOf(gridItem);

        if (index >= 0)
        {
            PhotoGridItem existingGridItem = (PhotoGridItem) items.get(index);
            existingGridItem.setFile(item);
            notifyItemChanged(index);
        }

        return index;
    }

    @NonNull
    @Override
    public List<MediaFile> loadMediaFiles(@NonNull Context context)
    {
        FreeUpSizeCalculator fusc = new FreeUpSizeCalculator(context);
        List<MediaFile> files = fusc.getMediaFilesByType(mediaTypes);

        // wait while the sync is running and nothing has been loaded yet
        while (files.size() == 0 && SyncServiceHelper.isSyncRunning(context))
        {
            SystemClock.sleep(2000);
            fusc = new FreeUpSizeCalculator(context);
            files = fusc.getMediaFilesByType(mediaTypes);
        }

        return files;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onAttachedToRecyclerView(@NonNull RecyclerView attachedRecyclerView)
    {
        super.onAttachedToRecyclerView(attachedRecyclerView);

        // Settings are applied to the RecyclerView passed to the constructor. A view cache of zero
        // sends off-screen views straight to the recycled pool, so the recycler listener below
        // runs as soon as a row leaves the screen.
        recyclerView.setItemViewCacheSize(0);
        applyGridPadding(recyclerView);
        recyclerView.setItemAnimator(new FadeItemAnimator());
        GridLayoutManager gridLayoutManager = new SmoothScrollGridLayoutManager(activity, spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                // A thumbnail fills one column; a header or any other item fills the whole row.
                return (items.get(position) instanceof PhotoGridItem) ? 1 : spanCount;
            }
        });
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener()
        {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View childView)
            {
                // Each time a thumbnail view is attached, its selection overlay is set again from
                // the ListItem stored in the inner image's tag, so reused views show the right
                // state.
                if (!(childView instanceof WatermarkImageView))
                {
                    return;
                }

                WatermarkImageView item = (WatermarkImageView) childView;
                ListItem listItem = (ListItem) item.getWatermarkImage().getTag();
                item.getOverlayWatermarkImage().setVisibility(isSelectionMode()
                        && isSelected(listItem) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view)
            {

            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setRecyclerListener(holder -> {
                       // On recycle, the pending image load for the view is cancelled and its
                       // file's thumbnail is dropped from the cache.
                       if (holder instanceof PhotoGridItem.ViewHolder)
                       {
                           WatermarkImageView itemView = (WatermarkImageView) holder.itemView;
                           ImageLoaderFactory.getInstance(activity.getApplicationContext()).cancelRequest(itemView.getContentView());
                           thumbnailCache.remove((MediaFile) itemView.getTag());
                       }
                   }
        );
        ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(activity, new ScaleListener(this));
        recyclerView.setOnTouchListener((view, motionEvent) -> {
            // Pinch gestures are passed to the detector only when the feature flag is on. The
            // event is reported as consumed only in selection mode and when the selection controller
            // handles it.
            if (FeatureFlags2.isEnabled(activity, R.bool.feature_pinch_zooming))
            {
                scaleGestureDetector.onTouchEvent(motionEvent);
            }
            return selectionMode && selectionController.onTouch(view, motionEvent);
        });
        recyclerView.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus)
            {
                // A running fling is stopped when the list loses focus.
                recyclerView.stopScroll();
            }
        });
        recyclerView.setClipToPadding(false);
        recyclerView.setClipChildren(false);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                // Every item, headers included, gets gridSpacing on all four sides.
                outRect.set(gridSpacing, gridSpacing, gridSpacing, gridSpacing);
            }
        });
    }

    @Override
    public void release()
    {
        // The thumbnail cache is cleared before the base class releases its own state.
        thumbnailCache.clear();
        super.release();
    }

    @Override
    public void insertItems(@NonNull List<MediaFile> list)
    {
        // Each group from groupBySection is handled in one of two ways. If its header is absent,
        // the header and its files are added as one block. If the header exists, the new files are
        // merged into that section in sort order.
        final MediaSorter sorter = MediaSorter.Companion.create(activity, sizeIndex);
        Map<String, List<MediaFile>> map = groupBySection(list);

        for (Map.Entry<String, List<MediaFile>> e : map.entrySet())
        {
            HeaderItem headerItem = createSectionHeader(e.getKey());
            int headerIndex = items.indexOf(headerItem);

            boolean headerExists = headerIndex >= 0;

            if (!headerExists)
            {
                int headerPos = items.size();
                int startPos = headerPos;

                // While inserting, the list is scanned for the first header whose next item is a
                // photo that sorts after the group's first file. The new block goes in front of
                // that header. For example, with [H1, a, H2, b] and a new file n that sorts before
                // a, i=0 is a header, position 1 holds a, the pair sorts to [n, a], and startPos
                // becomes 0. If no header qualifies, the block is appended.
                if (inserting)
                {
                    int position = 1;
                    for (int i = 0; i < items.size(); i++)
                    {
                        if (position < items.size() && items.get(i) instanceof HeaderItem)
                        {
                            ListItem item = items.get(position);
                            if (item instanceof PhotoGridItem)
                            {
                                MediaFile curfile = (MediaFile)item.getValue();
                                List<MediaFile> mediaFiles = new ArrayList<>(2);
                                mediaFiles.add(curfile);
                                mediaFiles.add(e.getValue().get(0));
                                sorter.sort(mediaFiles);

                                if (mediaFiles.get(1).equals(curfile))
                                {
                                    startPos = i;
                                    break;
                                }
                            }
                        }
                        position++;
                    }
                }

                items.add(startPos, headerItem);
                int nextPos = startPos + 1;

                for (MediaFile file : e.getValue())
                {
                    PhotoGridItem gridItem = createItem(file);

                    items.add(nextPos, gridItem);
                    nextPos++;
                }

                if (!suppressNotifications) {
                    // One range notification covers the header and all of its files.
                    notifyItemRangeInserted(startPos, e.getValue().size() + 1);
                }
            }
            else
            {
                // Builds the union of the new files and the files already in the section, which
                // runs up to the next header, then sorts it.
                List<MediaFile> mediaList = new ArrayList<>(e.getValue());
                for (int i = headerIndex + 1; i < items.size(); i++)
                {
                    ListItem item = items.get(i);

                    if (item instanceof HeaderItem)
                    {
                        break;
                    }
                    else if (item instanceof PhotoGridItem)
                    {
                        MediaFile file = (MediaFile)item.getValue();

                        if (!mediaList.contains(file))
                        {
                            mediaList.add(file);
                        }
                    }
                }

                sorter.sort(mediaList);
                // Walks the sorted list and inserts only missing files at headerIndex+k. This
                // relies on the existing items already being in sorted order. For example, with
                // section [H, a, c] and new b, the list sorts to [a, b, c]: a is found at 1, b is
                // inserted at 2, and c is found at 3.
                Iterator<MediaFile> iter = mediaList.iterator();
                while (iter.hasNext())
                {
                    MediaFile file = iter.next();
                    headerIndex++;
                    PhotoGridItem gridItem = createItem(file);
                    if (!items.contains(gridItem))
                    {
                        items.add(headerIndex, gridItem);
                        if (!suppressNotifications) {
                            notifyItemInserted(headerIndex);
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getLabel(int i)
    {
        ListItem listItem = items.get(i);
        MediaFile file;
        // A header is labelled with the creation date of the item right after it, and a thumbnail
        // with its own date. Any other item gets null.
        if (listItem instanceof HeaderItem)
        {
            file = (MediaFile)items.get(i + 1).getValue();
        }
        else if (listItem instanceof PhotoGridItem)
        {
            file = (MediaFile)listItem.getValue();
        }
        else
        {
            return null;
        }

        return new DateFormatter(activity).format(file.fileCreationDate).toUpperCase();
    }

    @Override
    public List<ListItem> getSectionItems(int position)
    {
        List<ListItem> listItems = new ArrayList<>();

        // Collects the photos after position up to the next header. The result is empty when
        // position is the last index.
        if (position + 1 >= items.size())
        {
            return listItems;
        }

        int posStart = position + 1;
        for (int pos = posStart; pos < items.size(); pos++)
        {
            ListItem listItem = items.get(pos);

            if (listItem instanceof HeaderItem)
            {
                break;
            }
            else if (listItem instanceof PhotoGridItem)
            {
                listItems.add(listItem);
            }
        }

        return listItems;
    }

    /**
     * Returns the index of the header that owns pos, or -1 when pos is out of range or none is
     * found. A spacer looks forward and a photo looks backward. For example, in [S, H, a], pos 0
     * and pos 2 both return 1.
     */
    public int getHeaderPosition(int pos)
    {
        if (pos < 0 || pos >= items.size())
        {
            return -1;
        }

        ListItem item = items.get(pos);
        if (item instanceof SpacerItem)
        {
            for (int i = pos + 1; i < items.size(); i++)
            {
                if (items.get(i) instanceof HeaderItem)
                {
                    return i;
                }
            }
        }
        else if (item instanceof HeaderItem)
        {
            return pos;
        }
        else if (item instanceof PhotoGridItem)
        {
            for (int i = pos; i >= 0; i--)
            {
                if (items.get(i) instanceof HeaderItem)
                {
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    public String getSectionTitle(int position)
    {
        position = getHeaderPosition(position);

        if (position == -1)
        {
            return null;
        }

        // A header's value is its section title string.
        return (String) items.get(position).getValue();
    }

    @Override
    public void regroupItems(int childCount)
    {
        // Rebuilds the grid from a snapshot of all media after clearing the selection. It starts
        // from headerItems and reinserts with notifications suppressed. Because inserting is
        // false, new sections are appended in the map's order.
        List<MediaFile> mediaList = getAllMediaFiles();
        setAllSelected(false); //de-select
        items.clear();
        items.addAll(headerItems);
        suppressNotifications = true;
        insertItems(mediaList);
        suppressNotifications = false;
        notifyDataSetChanged();
    }

    @Override
    public void recalculateLayout()
    {
        // The landscape or portrait array is indexed by sizeIndex. For example, with widthPixels
        // 1080, spanCount 4 and gridSpacing 2, itemWidth is 1080/4 - 4 = 266, and the constructor
        // then sizes thumbnails to 133.
        int[] gridValues = AppResetter.isLandscape(activity) ? alternateSpanCounts : defaultSpanCounts;
        spanCount = gridValues[sizeIndex];
        itemWidth = (activity.getResources().getDisplayMetrics().widthPixels / spanCount) - gridSpacing * 2;

        // The layout manager exists only after onAttachedToRecyclerView, which builds it with the
        // span count current at that time.
        if (recyclerView != null && recyclerView.getLayoutManager() != null)
        {
            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(spanCount);
        }
    }

    public void openViewer(List<MediaFile> files, int position)
    {
        Intent intent = new Intent(activity, SyncItemSwipeViewerActivity.class);
        // The file list goes through a static field on the viewer activity rather than an intent
        // extra. The position indexes into that list.
        SyncItemSwipeViewerActivity.mediaFiles = files;
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.CurrentItem", position);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayDownloadButton", true);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayShareButton", true);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayEditButton", true);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.ShowCount", false);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.RemoveItemsDeletedFromDeviceFromUI", false);
        activity.startActivity(intent);
    }

    public void openItem(WatermarkImageView view, ListItem webMediaItem, MediaFile file)
    {
        // Without the storage permission, the click does nothing.
        if (!PermissionChecker.hasPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE"))
        {
            return;
        }

        // files is a copy of all media in grid order, and position is the index of the clicked
        // file in it. It stays 0 if no file matches, and takes the last match if several are
        // equal.
        int position = 0;
        List<MediaFile> items = getAllMediaFiles();
        List<MediaFile> files = new ArrayList<>(items.size());
        Iterator<MediaFile> iter = items.iterator();

        while (iter.hasNext())
        {
            MediaFile file1 = iter.next();

            if (file.equals(file1))
            {
                position = files.size();
            }

            files.add(file1);
        }

        openViewer(files, position);
    }

    public HeaderItem createSectionHeader(String key)
    {
        return new HeaderItem(key, headerClickListener, headerSelectListener);
    }

    public void toggleItemSelection(WatermarkImageView view, ListItem webMediaItem, MediaFile file)
    {
        // In active drag-select mode, pressing an already selected item starts a drag from its
        // position. Otherwise the view's screen location is passed to the controller when it is
        // active, and the item's selection is flipped.
        int position = items.indexOf(webMediaItem);

        if (selectionController.isActive() && isSelected(webMediaItem))
        {
            selectionController.startDrag(position);
        }
        else
        {
            if (selectionController.isActive())
            {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                selectionController.setTouchLocation(location[0], location[1]);
            }
            setSelected(!isSelected(webMediaItem), position);
        }
    }

    public class ItemClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // The ListItem comes from the inner image's tag and the MediaFile from the view's own
            // tag. A click toggles selection in selection mode and opens the viewer otherwise.
            WatermarkImageView watermarkImageView = (WatermarkImageView) view;
            ListItem item = (ListItem) watermarkImageView.getWatermarkImage().getTag();
            MediaFile file = (MediaFile)watermarkImageView.getTag();

            if (isSelectionMode())
            {
                toggleItemSelection(watermarkImageView, item, file);
            }
            else
            {
                openItem(watermarkImageView, item, file);
            }
        }
    }
}
