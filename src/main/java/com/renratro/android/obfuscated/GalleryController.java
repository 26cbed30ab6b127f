/*
 * Drives a RecyclerView of rows built from loaded values, with selection on top. refresh starts a
 * LoadTask whose doInBackground calls loadMediaFiles and drops nulls and excluded values. Its
 * onPostExecute, on the main thread, rebuilds items as headers plus insertItems' rows, keeps
 * selections that still exist, reports the count, runs a deferred regroup and replays held
 * broadcasts. Selection changes go through setSelected, setSectionSelected and setAllSelected,
 * which start selection mode through startSelection and tell every MultiSelectListener. View types
 * are layout ids, and each row both names its layout and makes its holder; attaching to a list
 * registers the data observer and the sync receiver, and detaching removes both.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.receiver.AdapterBroadcastReceiver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The base of the gallery grids. It keeps the rows (ListItem) in display order, loads the values
 * off the main thread, follows the sync broadcasts while it is attached to a list, and holds the
 * multi-select state that the fragment and the screen around it listen to.
 *
 * Subclasses decide what the values are and how they become rows: loadMediaFiles reads them,
 * createItem makes one row and insertItems places a batch, for example under date headers.
 */
public abstract class GalleryController<T extends Parcelable, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Columns per zoom level, indexed by sizeIndex. The alternate set is for wide screens, where
     * every level shows more columns.
     */
    public static final int[] defaultSpanCounts = {3, 4, 6};
    /**
     * Must keep the same length as defaultSpanCounts, as both are read with the same sizeIndex; at
     * level 1 this gives 6 columns against 4.
     */
    public static final int[] alternateSpanCounts = {5, 6, 8};

    /**
     * The gap between two cells, in pixels. It is worked out from GRID_SPACING_DP for the screen
     * of the latest controller, which is the same for every controller in the app.
     */
    public static int gridSpacing;
    public static final float GRID_SPACING_DP = 2f;

    public final Logger logger = LoggerFactory.getLogger(getClass());

    public final Activity activity;

    /**
     * Every row in display order: first the fixed header rows, then the rows insertItems placed.
     */
    public final List<ListItem> items = new ArrayList<>();

    /**
     * The fixed rows added through addHeader, kept so each reload can put them back on top.
     */
    public final List<ListItem> headerItems = new ArrayList<>();

    /**
     * The selected rows in the order they were selected. Only rows holding a file are selectable.
     */
    public final Set<ListItem> selectedItems = new LinkedHashSet<>();

    /**
     * Kept free of duplicates by setMultiSelectListener and emptied by release. Every notify loop
     * walks a copy, so a listener may add or remove listeners inside its callback without a
     * ConcurrentModificationException.
     */
    public final List<MultiSelectListener> multiSelectListeners = new ArrayList<>();

    /**
     * Set on section header rows: the title toggles its section once selection is possible, the
     * select button toggles it always. Both find their header through the view's tag.
     */
    public final View.OnClickListener headerClickListener;
    public final View.OnClickListener headerSelectListener;

    /**
     * Set on item rows: a long press starts selection with the pressed row, where multi-select is
     * allowed.
     */
    public final View.OnLongClickListener itemLongClickListener;

    /**
     * Feeds the sync broadcasts into onItemsAdded and the other sync callbacks while the controller
     * is attached to a list.
     */
    public AdapterBroadcastReceiver<T> receiver;

    /**
     * The zoom level, an index into the span count arrays. Level 1 is the usual four-column grid.
     */
    public int sizeIndex = 1;

    /**
     * Set only by startSelection and cleared only by clearSelection; deselecting everything
     * through setAllSelected(false) leaves it set.
     */
    public boolean selectionMode;
    /**
     * False makes setSelected, setSectionSelected, setAllSelected(true) and startSelection do
     * nothing, while clearSelection and deselecting all still work.
     */
    public boolean selectionEnabled = true;
    /**
     * False keeps the rows flat; see isGroupingEnabled.
     */
    public boolean groupedMode = true;
    public boolean restrictMultiSelect;

    /**
     * Null when no load runs; onPostExecute drops a result whose task is no longer this field.
     */
    public LoadTask loadTask;
    /**
     * True from the start of a load until its rows are in. Sync broadcasts are held back meanwhile
     * and replayed once the rows they refer to exist.
     */
    public boolean paused;
    /**
     * Set by sort during a load and consumed once by that load's onPostExecute.
     */
    public boolean regroupAfterLoad;

    /**
     * A number a list keeps about its selection across reloads and regrouping; the base keeps it
     * as the list sets it.
     */
    public int selectionState;

    /**
     * Told when a pinch moves the grid to another zoom level.
     */
    @Nullable
    public ZoomModeChangeListener zoomModeChangeListener;

    /**
     * Told the total row count, headers included, after each change that reaches rowsObserver;
     * release drops it.
     */
    public OnItemsChangedListener onItemsChangedListener;
    public View floatingHeaderView;
    /**
     * Non-null only between attach and detach; the long-press handler and releaseGrid do nothing
     * without it.
     */
    public RecyclerView attachedRecyclerView;

    /**
     * The row last seen for each layout, so onCreateViewHolder can ask a row of that layout to make
     * the holder.
     */
    private final SparseArray<ListItem> rowsByLayout = new SparseArray<>();

    /**
     * Any change to the rows, whatever made it, is passed on to the items-changed listener. It is registered once
     * the list is attached, since subclasses still set stable ids in their constructors.
     */
    private final RecyclerView.AdapterDataObserver rowsObserver = new RecyclerView.AdapterDataObserver()
    {
        // notifyItemChanged and notifyItemRangeChanged arrive in onItemRangeChanged, which is not
        // overridden here and does nothing by default, so selection redraws never reach the
        // items-changed listener; full changes, inserts, removals and moves do.
        @Override
        public void onChanged()
        {
            notifyItemsChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount)
        {
            notifyItemsChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount)
        {
            notifyItemsChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount)
        {
            notifyItemsChanged();
        }
    };

    public GalleryController(@NonNull Activity activity)
    {
        this.activity = activity;
        // Static and overwritten by every constructor. 2 dp at density 3.0 is 6 px; at 2.625 it is
        // 5.25, which the int cast truncates to 5.
        gridSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, GRID_SPACING_DP,
                activity.getResources().getDisplayMetrics());

        // The tag must be the header row; a null tag or a row no longer in items is ignored by
        // toggleSection.
        headerSelectListener = view -> toggleSection((ListItem) view.getTag());
        headerClickListener = view -> {
            // Outside selection mode a tap on the title starts selection only where the screen
            // lets multi-select start by itself.
            if (selectionMode || isMultiSelectAllowed())
            {
                toggleSection((ListItem) view.getTag());
            }
        };
        itemLongClickListener = view -> {
            if (!isMultiSelectAllowed() || attachedRecyclerView == null)
            {
                return false;
            }
            // findContainingViewHolder also works when the pressed view is nested inside the cell;
            // NO_POSITION, as during a pending layout, makes the press be ignored.
            RecyclerView.ViewHolder holder = attachedRecyclerView.findContainingViewHolder(view);
            int position = holder == null ? RecyclerView.NO_POSITION : holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
            {
                return false;
            }
            // The press is consumed even when the row holds no file, in which case setSelected
            // ignores it.
            setSelected(!isSelected(items.get(position)), position);
            return true;
        };
    }

    /**
     * Reads the values to show. Runs on a background thread, so it may block on the database or
     * wait for a scan.
     */
    @NonNull
    public abstract List<T> loadMediaFiles(@NonNull Context context);

    /**
     * Makes the row that shows one value. Lists that show values of their own kind make their own
     * rows; any other value is shown as its text in a plain row.
     */
    public ListItem createItem(T value)
    {
        // TextRow draws String.valueOf(value), so a value without its own toString shows Object's
        // default class name and hash.
        return new TextRow(value);
    }

    /**
     * The title of the section the row at the position belongs to, or null when it belongs to
     * none.
     */
    public abstract String getSectionTitle(int position);

    /**
     * Puts the rows in order again, for instance after a load or when the zoom level changed.
     */
    public abstract void regroupItems(int childCount);

    /**
     * Works out the columns and cell size for the zoom level and the screen width.
     */
    public abstract void recalculateLayout();

    /**
     * Sync callbacks, called on the main thread by the receiver: files newly scanned, files whose
     * state changed, files deleted everywhere, and files deleted from the device only (they stay in
     * the cloud). bytes is the size of the deleted files.
     */
    public abstract void onItemsAdded(List<T> files);

    public abstract void onItemsUpdated(List<T> files);

    public abstract void onItemsDeleted(List<T> files, long bytes, UIEventAction uiEventAction);

    public abstract void onItemsDeletedFromDevice(List<T> files, long bytes, UIEventAction uiEventAction);

    /**
     * Places loaded values as rows. The plain version appends one row per value; subclasses group
     * them under headers or merge them with the rows already there.
     */
    public void insertItems(@NonNull List<T> values)
    {
        // Rows are appended after whatever items already holds, which during a load is the fixed
        // headers.
        appendItems(values);
    }

    /**
     * False keeps the rows flat, with no section headers, whatever insertItems would do.
     */
    public boolean isGroupingEnabled()
    {
        // Read by applyLoadedValues on each load: false bypasses insertItems and appends one row
        // per value.
        return groupedMode;
    }

    /**
     * Turns the grouping of loaded values on or off; it is on unless a screen turns it off.
     */
    public void setGroupedMode(boolean groupedMode)
    {
        this.groupedMode = groupedMode;
    }

    /**
     * True lets newly scanned files join the list while it is shown. Lists of a fixed set, such as
     * an album, say false.
     */
    public boolean canInjectItems()
    {
        // Read only in registerReceivers, so a change takes effect when the receiver is next
        // registered; false leaves NewItemScanned out of the filter.
        return true;
    }

    /**
     * True drops the value from a load before it becomes a row.
     */
    public boolean isExcluded(T value)
    {
        // Called from doInBackground on a background thread, after nulls are already dropped, so
        // it must not touch views.
        return false;
    }

    /**
     * Called after a load put its rows in. Tells the listeners how many rows hold files now.
     */
    public void onFilesAppended(List<T> filesAppendedToAdapter)
    {
        // Counts every row holding a file at this moment, so a header whose callbacks return a
        // file is counted too.
        int count = getContentCount();
        for (MultiSelectListener listener : new ArrayList<>(multiSelectListeners))
        {
            listener.onItemCountChanged(count);
        }
    }

    // Loading

    /**
     * Loads the values again and rebuilds the rows. A load still running is cancelled first.
     */
    public void refresh()
    {
        // Cancelling first means the old task is no longer loadTask, so its result, if it still
        // arrives, is dropped; cancelLoading clears paused, hence it is set again right after.
        cancelLoading();
        paused = true;
        // The pinned header may name a section that the new rows no longer have.
        if (floatingHeaderView != null)
        {
            floatingHeaderView.setVisibility(View.INVISIBLE);
        }
        loadTask = new LoadTask();
        // THREAD_POOL_EXECUTOR runs loads in parallel instead of queuing them on AsyncTask's
        // serial default executor, so one slow load does not hold up another controller's.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancelLoading()
    {
        TaskUtils.cancel(loadTask);
        loadTask = null;
        // Leaves the controller unpaused after a plain cancel; refresh sets paused again at once.
        paused = false;
    }

    public boolean isLoading()
    {
        // A task already cancelled counts as not loading even while it winds down, so sort
        // regroups at once and onScanDone starts a fresh load.
        return loadTask != null && !loadTask.isCancelled() && loadTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    /**
     * Orders the rows once the current load is in; with no load running it orders them now.
     */
    public void sort()
    {
        if (isLoading())
        {
            // The regroup waits because applyLoadedValues will replace the rows anyway.
            regroupAfterLoad = true;
        }
        else
        {
            regroupItems(items.size());
        }
    }

    public boolean isPaused()
    {
        return paused;
    }

    /**
     * A scan finished while broadcasts were still queued; the queue was dropped, so the rows are
     * rebuilt from the database instead.
     */
    public void onScanDone()
    {
        // A running load is left to finish rather than restarted.
        if (!isLoading())
        {
            refresh();
        }
    }

    /**
     * Stops the load and the broadcasts for good. Called when the list goes away.
     */
    public void release()
    {
        // Cancelling clears loadTask, so a result still on its way is dropped instead of
        // rebuilding rows for a released list.
        cancelLoading();
        unregisterReceivers();
        multiSelectListeners.clear();
        onItemsChangedListener = null;
    }

    /**
     * Does nothing while the receiver is registered already, as a screen may start listening
     * before the list is attached, which starts it too.
     */
    public void registerReceivers()
    {
        if (receiver != null)
        {
            return;
        }
        receiver = new AdapterBroadcastReceiver<>(this);
        IntentFilter filter = new IntentFilter();
        // canInjectItems is asked once here; the other four actions are always listened for.
        if (canInjectItems())
        {
            filter.addAction("com.renratro.android.home.intent.sync.action.NewItemScanned");
        }
        filter.addAction("com.renratro.android.home.intent.sync.action.SyncItemUpdated");
        filter.addAction("com.renratro.android.home.intent.sync.action.SyncItemDeleted");
        filter.addAction("com.renratro.android.home.intent.sync.action.SyncItemDeletedFromDevice");
        filter.addAction("com.renratro.android.home.intent.sync.action.ScanDone");
        // LocalBroadcastManager only delivers broadcasts sent inside this process, on the main
        // thread, so the callbacks can change the rows directly.
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
    }

    public void unregisterReceivers()
    {
        if (receiver != null)
        {
            // Unregistering before release keeps broadcasts from reaching a receiver that has been
            // released.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
            receiver.release();
            receiver = null;
        }
    }

    /**
     * Lets go of the cells the list keeps for reuse, and the images they hold, for example while
     * the screen is paused. The rows stay; cells are made again when they are shown.
     */
    public void releaseGrid()
    {
        if (attachedRecyclerView != null)
        {
            attachedRecyclerView.getRecycledViewPool().clear();
        }
    }

    public void onConfigurationChanged()
    {
        // The layout is worked out first so the full rebind draws every cell with the new columns
        // and size.
        recalculateLayout();
        notifyDataSetChanged();
    }

    public void setOnItemsChangedListener(OnItemsChangedListener onItemsChangedListener)
    {
        this.onItemsChangedListener = onItemsChangedListener;
    }

    public void setZoomModeChangeListener(@Nullable ZoomModeChangeListener zoomModeChangeListener)
    {
        this.zoomModeChangeListener = zoomModeChangeListener;
    }

    public void setFloatingHeaderView(View floatingHeaderView)
    {
        this.floatingHeaderView = floatingHeaderView;
    }

    // Rows

    /**
     * Adds a fixed row above the others. It stays on top through every reload.
     */
    public void addHeader(ItemHolderCallbacks callbacks)
    {
        HeaderRow row = new HeaderRow(callbacks);
        headerItems.add(row);
        // The new header goes right after the existing ones: with two headers it lands at index 2,
        // above every loaded row, since each load puts the headers first.
        int position = headerItems.size() - 1;
        items.add(position, row);
        notifyItemInserted(position);
    }

    public int getHeaderCount()
    {
        return headerItems.size();
    }

    public ListItem getHeaderItem(int position)
    {
        // Reads items, not headerItems, so it returns a header only for positions below
        // getHeaderCount.
        return items.get(position);
    }

    /**
     * The rows of the section whose header is at the position: every row holding a file from there
     * down to the next row that holds none.
     */
    public List<ListItem> getSectionItems(int position)
    {
        List<ListItem> sectionItems = new ArrayList<>();
        // Walks down from the row after the position and stops at the first row without a file.
        // With a header at 5, files at 6 to 8 and a header at 9, it gives rows 6 to 8; a header at
        // the end gives an empty list.
        for (int i = position + 1; i < items.size(); i++)
        {
            ListItem row = items.get(i);
            if (row.getMediaFile() == null)
            {
                break;
            }
            sectionItems.add(row);
        }
        return sectionItems;
    }

    /**
     * The files of all rows, in display order.
     */
    public List<MediaFile> getAllMediaFiles()
    {
        List<MediaFile> files = new ArrayList<>(items.size());
        for (ListItem row : items)
        {
            MediaFile file = row.getMediaFile();
            if (file != null)
            {
                files.add(file);
            }
        }
        return files;
    }

    public int getContentCount()
    {
        int count = 0;
        // Walks every row on each call; isAllSelected and onFilesAppended use it.
        for (ListItem row : items)
        {
            if (row.getMediaFile() != null)
            {
                count++;
            }
        }
        return count;
    }

    // Selection

    public void setMultiSelectListener(MultiSelectListener listener)
    {
        // The fragment and its screen may both register the same listener; it is told once.
        if (listener != null && !multiSelectListeners.contains(listener))
        {
            multiSelectListeners.add(listener);
        }
    }

    public void setSelectionEnabled(boolean selectionEnabled)
    {
        this.selectionEnabled = selectionEnabled;
    }

    /**
     * With multi-select restricted, selection starts only when the screen asks for it, for example
     * from a Select button, and not from a long press.
     */
    public void setRestrictMultiSelect(boolean restrictMultiSelect)
    {
        this.restrictMultiSelect = restrictMultiSelect;
    }

    public boolean isMultiSelectAllowed()
    {
        // Both must allow it: selection enabled but restricted gives false, which stops long
        // presses and title taps outside selection mode, but not the select button or setSelected.
        return selectionEnabled && !restrictMultiSelect;
    }

    public boolean isSelectionMode()
    {
        return selectionMode;
    }

    public void enterSelectionMode()
    {
        // Starts selection without selecting anything; does nothing when selection is disabled or
        // already on.
        startSelection(false);
    }

    /**
     * Deselects everything and leaves selection mode.
     */
    public void clearSelection()
    {
        // Returning early skips a needless full redraw and exitSelectionMode calls when there is
        // nothing to clear. Listeners hear exitSelectionMode only, not a new count.
        if (!selectionMode && selectedItems.isEmpty())
        {
            return;
        }
        selectedItems.clear();
        selectionMode = false;
        notifyDataSetChanged();
        for (MultiSelectListener listener : new ArrayList<>(multiSelectListeners))
        {
            listener.exitSelectionMode();
        }
    }

    /**
     * A row holding a file is selected when it was picked; a header counts as selected when its
     * whole section is.
     */
    public boolean isSelected(ListItem item)
    {
        if (item.getMediaFile() != null)
        {
            return selectedItems.contains(item);
        }
        // A row without a file is looked up by position so its section can be checked; a header
        // with an empty section is never selected.
        int position = items.indexOf(item);
        if (position < 0)
        {
            return false;
        }
        List<ListItem> sectionItems = getSectionItems(position);
        return !sectionItems.isEmpty() && selectedItems.containsAll(sectionItems);
    }

    public void setSelected(boolean selected, int position)
    {
        ListItem row = items.get(position);
        // Rows without a file, headers included, cannot be selected, and nothing happens while
        // selection is disabled.
        if (row.getMediaFile() == null || !selectionEnabled)
        {
            return;
        }
        // Set.add and remove report whether the set changed, so selecting a row twice notifies
        // only once.
        boolean changed = selected ? selectedItems.add(row) : selectedItems.remove(row);
        if (!changed)
        {
            return;
        }
        // Selection mode starts before the row redraw and count callbacks, so listeners hear
        // onSelectionStarted first.
        if (selected && !selectionMode)
        {
            startSelection(false);
        }
        notifyItemChanged(position);
        notifySelectionChanged(position);
    }

    /**
     * Selects or deselects every row of the section whose header is at the position. The header is
     * redrawn with its rows so its button shows the new state.
     */
    public void setSectionSelected(int position, boolean selected)
    {
        if (!selectionEnabled)
        {
            return;
        }
        // Unlike setSelected, this notifies listeners even if every row already had the requested
        // state.
        List<ListItem> sectionItems = getSectionItems(position);
        for (ListItem row : sectionItems)
        {
            if (selected)
            {
                selectedItems.add(row);
            }
            else
            {
                selectedItems.remove(row);
            }
        }
        if (selected && !selectionMode)
        {
            startSelection(false);
        }
        // Redraws the header and its rows together: a header at 5 with three rows updates
        // positions 5 to 8, four rows.
        notifyItemRangeChanged(position, sectionItems.size() + 1);
        notifySelectionChanged(position);
    }

    /**
     * Selects every row holding a file, starting selection mode if needed, or deselects them all
     * while staying in selection mode. Listeners hear of it only when the selection changed.
     */
    public void setAllSelected(boolean selected)
    {
        boolean changed = false;
        if (selected)
        {
            // Only selecting checks selectionEnabled; deselecting all works even when selection is
            // disabled.
            if (!selectionEnabled)
            {
                return;
            }
            for (ListItem row : items)
            {
                if (row.getMediaFile() != null && selectedItems.add(row))
                {
                    changed = true;
                }
            }
            if (!selectionMode)
            {
                // startSelection(true) tells listeners that this selection began as select-all.
                startSelection(true);
            }
        }
        else if (!selectedItems.isEmpty())
        {
            selectedItems.clear();
            changed = true;
        }
        if (!changed)
        {
            return;
        }
        // After the full redraw, the position passed on is clamped: 2 headers and 10 rows give 2,
        // 2 headers and nothing else give min(2, 1) = 1, and an empty list gives max(0, -1) = 0.
        notifyDataSetChanged();
        // The first row after the fixed headers stands for the whole list.
        notifySelectionChanged(Math.max(0, Math.min(getHeaderCount(), items.size() - 1)));
    }

    public int getSelectedCount()
    {
        return selectedItems.size();
    }

    /**
     * True when there are files and every one of them is selected.
     */
    public boolean isAllSelected()
    {
        // Only file rows ever enter selectedItems, so equal sizes mean every file is selected;
        // with no files it is false.
        int count = getContentCount();
        return count > 0 && selectedItems.size() == count;
    }

    /**
     * The files of the selected rows, in the order they were selected.
     */
    public List<MediaFile> getSelectedFiles()
    {
        List<MediaFile> files = new ArrayList<>(selectedItems.size());
        for (ListItem row : selectedItems)
        {
            MediaFile file = row.getMediaFile();
            if (file != null)
            {
                files.add(file);
            }
        }
        return files;
    }

    // RecyclerView.Adapter

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        ListItem row = items.get(position);
        // The row is cached per layout id before the id is returned, since RecyclerView asks for
        // the type before onCreateViewHolder, which then reads this cache. Every row of one layout
        // must make holders the others can bind, as any of them may create it.
        rowsByLayout.put(row.getLayoutId(), row);
        return row.getLayoutId();
    }

    @Override
    public long getItemId(int position)
    {
        // Rows of different layouts may hold equal values, so the layout goes into the high half.
        ListItem row = items.get(position);
        // The mask keeps the hash in the low 32 bits: a hash of -1 would otherwise sign-extend to
        // all ones and erase the layout in the high half. Ids stay equal only while the layout and
        // hashCode do.
        return ((long) row.getLayoutId() << 32) | (row.hashCode() & 0xffffffffL);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // viewType is the layout id itself; inflating with the parent but attachToRoot false gives
        // the view its layout params without adding it, and RecyclerView adds it itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return rowsByLayout.get(viewType).createViewHolder(itemView, this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        items.get(position).bind(holder, position, this);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
        attachedRecyclerView = recyclerView;
        registerAdapterDataObserver(rowsObserver);
        // A receiver the screen registered already is kept, as registerReceivers returns early.
        registerReceivers();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView)
    {
        super.onDetachedFromRecyclerView(recyclerView);
        // Detach undoes attach: the receiver and observer are removed and the list reference
        // dropped, so long presses and releaseGrid stop acting.
        unregisterReceivers();
        unregisterAdapterDataObserver(rowsObserver);
        attachedRecyclerView = null;
    }

    private void startSelection(boolean selectAll)
    {
        if (!selectionEnabled || selectionMode)
        {
            return;
        }
        selectionMode = true;
        // A full rebind lets every visible cell show its selection state.
        notifyDataSetChanged();
        for (MultiSelectListener listener : new ArrayList<>(multiSelectListeners))
        {
            listener.onSelectionStarted(selectAll);
        }
    }

    private void toggleSection(@Nullable ListItem header)
    {
        // A tag row dropped by a reload is no longer in items and gives -1, so the tap is ignored.
        int position = header == null ? -1 : items.indexOf(header);
        if (position >= 0)
        {
            // Flips the whole section: with two of three rows selected the header is not selected,
            // so all three get selected.
            setSectionSelected(position, !isSelected(header));
        }
    }

    private void notifySelectionChanged(int position)
    {
        int count = selectedItems.size();
        for (MultiSelectListener listener : new ArrayList<>(multiSelectListeners))
        {
            listener.onItemsUpdated(count, position);
            // SelectionListener listeners also get the count alone, after onItemsUpdated.
            if (listener instanceof SelectionListener)
            {
                ((SelectionListener) listener).onSelectionCountChanged(count);
            }
        }
    }

    private void notifyItemsChanged()
    {
        if (onItemsChangedListener != null)
        {
            // The count includes fixed headers and section headers.
            onItemsChangedListener.onItemsChanged(items.size());
        }
    }

    private void appendItems(List<T> values)
    {
        for (T value : values)
        {
            // No exclusion check and no notify here: values come filtered from the load, and
            // applyLoadedValues notifies afterwards.
            items.add(createItem(value));
        }
    }

    /**
     * Puts the loaded values in as rows below the fixed headers. Rows still selected keep their
     * selection when their file is still there.
     */
    private void applyLoadedValues(List<T> values)
    {
        items.clear();
        // This first full change reaches rowsObserver while items is empty, so the items-changed
        // listener hears 0 before the final count.
        notifyDataSetChanged();
        items.addAll(headerItems);
        if (isGroupingEnabled())
        {
            insertItems(values);
        }
        else
        {
            appendItems(values);
        }
        // retainAll matches by the rows' equals, so a selection survives only where the load built
        // an equal row; selectionMode is left as it was even if nothing survives.
        selectedItems.retainAll(items);
        notifyDataSetChanged();
    }

    /**
     * Reads the values in the background, then swaps the rows on the main thread and replays the
     * sync broadcasts held back meanwhile.
     */
    public class LoadTask extends AsyncTask<Void, Void, List<T>>
    {
        @Override
        public List<T> doInBackground(Void... voids)
        {
            // loadMediaFiles gets the application context, not the activity; it must not return
            // null, as size() is called on the result.
            List<T> loaded = loadMediaFiles(activity.getApplicationContext());
            List<T> values = new ArrayList<>(loaded.size());
            for (T value : loaded)
            {
                // Nulls are dropped before isExcluded sees a value.
                if (value != null && !isExcluded(value))
                {
                    values.add(value);
                }
            }
            return values;
        }

        @Override
        public void onPostExecute(List<T> values)
        {
            // A task replaced by refresh or cleared by cancelLoading is no longer loadTask, and
            // its result is dropped.
            if (loadTask != this)
            {
                return;
            }
            // Order matters: rows in, loading cleared, count reported, the deferred regroup run,
            // then held broadcasts replayed, so replayed sync events find their rows in final
            // order.
            applyLoadedValues(values);
            loadTask = null;
            paused = false;
            onFilesAppended(values);
            if (regroupAfterLoad)
            {
                regroupAfterLoad = false;
                regroupItems(items.size());
            }
            if (receiver != null)
            {
                receiver.dispatchPending();
            }
        }
    }

    /**
     * The plain row of createItem: the value's text on one line.
     */
    public static class TextRow extends ListItem<RecyclerView.ViewHolder>
    {
        public TextRow(Object value)
        {
            super(value);
        }

        @Override
        public int getLayoutId()
        {
            // The platform's simple_list_item_1 has one TextView with id text1, which bind fills.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(View itemView, GalleryController controller)
        {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(itemView)
            {
            };
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder, int position, GalleryController controller)
        {
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(String.valueOf(value));
        }
    }

    public interface OnItemsChangedListener
    {
        /**
         * itemCount is items.size(), headers included.
         */
        void onItemsChanged(int itemCount);
    }

    /**
     * A fixed row from addHeader. It holds its callbacks as its value, so two rows are equal only
     * when they share the callbacks.
     */
    public static class HeaderRow extends ListItem<RecyclerView.ViewHolder>
    {
        public final ItemHolderCallbacks callbacks;

        public HeaderRow(ItemHolderCallbacks callbacks)
        {
            super(callbacks);
            this.callbacks = callbacks;
        }

        @Nullable
        @Override
        public MediaFile getMediaFile()
        {
            // A header whose callbacks return a file is treated as content: it is counted,
            // selectable, and does not end a section in getSectionItems.
            return callbacks.getMediaFile();
        }

        @Override
        public int getLayoutId()
        {
            // Must not reuse the layout id of another kind of row, since holders for an id are
            // made by whichever row of that id getItemViewType saw last.
            return callbacks.getLayoutId();
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(View itemView, GalleryController controller)
        {
            return callbacks.onCreateViewHolder(itemView, controller);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void bind(RecyclerView.ViewHolder holder, int position, GalleryController controller)
        {
            callbacks.onBindViewHolder(holder, position, controller);
        }
    }
}
