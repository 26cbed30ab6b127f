/*
 * Shows a scrollable, selectable gallery of media files in a RecyclerView, limited to photos,
 * videos or both by the fragment arguments. onCreateView reads those arguments, may start a
 * background fetch task, builds the adapter, and wires up a floating section header, scroll
 * tracking and a fast scroller tied to the activity's app bar. The adapter reports back through
 * the overridden listener callbacks. These callbacks switch between the list and a child
 * empty-state fragment and rebind the floating header. Most callbacks use fields that are assigned
 * in onCreateView, so they assume the view was created. onDestroyView cancels the loading work and
 * unregisters the listeners it attached to activity views.
 */
package com.renratro.android.obfuscated;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.mediabackup.vault.manager.BackupProgressUiManager;
import com.renratro.android.mediabackup.vault.ui.fastscroll.FastScroller;
import com.google.android.material.appbar.AppBarLayout;

import java.util.List;
import java.util.Objects;

public class MediaFragment extends BaseFragment implements MultiSelectListener {

    private Logger logger = LoggerFactory.getLogger(getClass());

    private EmptyStateFragment emptyStateFragment;
    public RecyclerView recyclerView;
    private TextView messageText;
    private ProgressBar loadingProgressBar;
    private HeaderItem.HeaderViewHolder floatingHeaderHolder;
    private HeaderItem floatingHeader;
    private FastScroller fastScroller;
    private boolean openMediaSelection;
    private ReadyListener readyListener;
    private AsyncTask fetchTask;
    public List<MediaType> mediaTypes;
    private SelectableAdapter adapter;
    private boolean sortOnCreate = true;
    /**
     * Layout position of the first visible row as last recorded by ScrollTracker. It stays -1
     * until the first tracked scroll, and until then the floating header is not rebound.
     */
    private int selectedPosition = -1;

    public SelectableAdapter getAdapter() {
        return adapter;
    }

    /**
     * Counts section headers, not media items, and returns 0 before the adapter exists.
     * ScrollTracker compares visible row positions against this count.
     */
    private int getAdapterItemCount() {
        return adapter == null ? 0 : adapter.getHeaderCount();
    }

    /**
     * Needs onCreateView to have run, because the adapter is created there.
     */
    public List<MediaFile> getMediaFiles() {
        return adapter.getSelectedFiles();
    }

    /**
     * Returns true only when a selection was active and has now been cleared. The caller can use
     * this to tell whether the call did anything.
     */
    public boolean closeSelection() {
        if (adapter != null && adapter.isSelectionMode()) {
            adapter.clearSelection();
            return true;
        }
        return false;
    }

    /**
     * commitAllowingStateLoss lets the removal go through even after the fragment state has been
     * saved.
     */
    public void removeEmptyStateFragment() {
        if (emptyStateFragment != null && emptyStateFragment.isVisible()) {
            getChildFragmentManager().beginTransaction()
                    .remove(emptyStateFragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Rebinds only after ScrollTracker has recorded a position and only while the list has items.
     */
    private void updateFloatingHeader() {
        if (selectedPosition != -1 && adapter.getItemCount() > 0) {
            floatingHeader.bind(floatingHeaderHolder, selectedPosition, adapter);
        }
    }

    /**
     * Maps the changed item's adapter position to its section header's position. If that header is
     * the one the floating header tracks, the floating header is rebound; the header row in the
     * list is redrawn in either case.
     */
    @Override
    public void onItemsUpdated(int selectedCount, int newAdapterPosition) {
        if (adapter.getItemCount() == 0){
            return;
        }
        int realPosition = adapter.getHeaderPosition(newAdapterPosition);
        if (selectedPosition == realPosition) {
            floatingHeader.bind(floatingHeaderHolder, selectedPosition, adapter);
        }
        adapter.notifyItemChanged(realPosition);
    }

    public void resetAdapter() {
        adapter.refresh();
    }

    public void showEmptyState() {
        // The floating header is hidden even if the view is already gone. The remaining steps need
        // view fields, so the method stops there when there is no view.
        floatingHeaderHolder.itemView.setVisibility(View.GONE);
        if (getView() == null) {
            return;
        }
        loadingProgressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        // With exactly one media type, the empty state is specific to that type; with more than
        // one, the general empty state is used.
        MediaType onlyMediaType = mediaTypes.size() == 1 ? mediaTypes.get(0) : null;
        showEmptyStateFor(onlyMediaType);
    }

    private void showEmptyStateFor(MediaType mediaType) {
        // The fragment is created once and then reused, so the type chosen on the first call stays
        // for all later calls.
        if (emptyStateFragment == null) {
            // 0: all media, 1: photos, 2: videos
            int type = mediaType == null ? 0
                    : mediaType == MediaType.Photo ? 1 : 2;
            emptyStateFragment = EmptyStateFragment.newInstance(type);
        }
        getChildFragmentManager().beginTransaction().replace(
                com.renratro.android.mediabackup.vault.R.id.empty_state_container,
                emptyStateFragment).commitAllowingStateLoss();
    }

    /**
     * Connects the fast scroller to the list. It also moves the scroller's bottom margin as the
     * activity's app bar collapses, except while the multi-select view is showing.
     */
    private void setupFastScroller() {
        fastScroller.setRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new FastScrollerRevealListener());
        UIEventScreen uiEventScreen = (UIEventScreen) Objects.requireNonNull(getArguments())
                .getSerializable("com.renratro.android.mediabackup.vault.fragment.extra.UiScreen");
        FastScrollerViewProvider fastScrollerView = new FastScrollerViewProvider();
        fastScroller.setViewProvider(fastScrollerView);
        fastScrollerView.init();
        // Looks up the app bar by an id passed in the arguments. If that id does not resolve to an
        // AppBarLayout, no margin tracking is set up.
        View appBarLayout =
                Objects.requireNonNull(getActivity()).findViewById(getArguments()
                        .getInt("com.renratro.android.mediabackup.vault.fragment.extra.AppBarLayoutId"));
        int defaultBottomMargin = getResources().getDimensionPixelOffset(R.dimen.fast_scroll_height);
        if (appBarLayout instanceof AppBarLayout) {
            View multiSelectView =
                    getActivity().findViewById(com.renratro.android.mediabackup.vault.R.id.activity_main_multi_select_view);
            // AppBarLayout offsets run from 0 down to minus the scroll range. For example, with a
            // default margin of 48 px and an offset of -20, the margin becomes 28. lastOffset
            // skips repeated offsets.
            offsetChangedListener = (appBarLayout1, offset) -> {
                if (multiSelectView == null || multiSelectView.getVisibility() != View.VISIBLE) {
                    if (offset != lastOffset) {
                        lastOffset = offset;
                        setFastScrollerBottomMargin(defaultBottomMargin + offset);
                    }
                }
            };
            trackedAppBarLayout = (AppBarLayout) appBarLayout;
            trackedAppBarLayout.addOnOffsetChangedListener(offsetChangedListener);
            if (multiSelectView != null) {
                // Any layout change of the multi-select view sets the margin to the negative of
                // the default.
                multiSelectLayoutListener = (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    setFastScrollerBottomMargin(-defaultBottomMargin);
                };
                trackedMultiSelectView = multiSelectView;
                trackedMultiSelectView.addOnLayoutChangeListener(multiSelectLayoutListener);
            }
        }
    }

    private int lastOffset;
    /**
     * Kept so that onDestroyView can unregister these listeners from activity views, which outlive
     * this fragment's view.
     */
    private AppBarLayout trackedAppBarLayout;
    private AppBarLayout.OnOffsetChangedListener offsetChangedListener;
    private View trackedMultiSelectView;
    private View.OnLayoutChangeListener multiSelectLayoutListener;

    private void setFastScrollerBottomMargin(int bottomMargin) {
        // Changes only the bottom margin. The cast requires the scroller to sit inside a
        // RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fastScroller.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, bottomMargin);
        fastScroller.setLayoutParams(layoutParams);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adapter.onConfigurationChanged();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The background task starts only if the arguments allow it (the default is true), the
        // account file records have been fetched, and device setup is complete.
        if (getArguments() != null && getArguments()
                .getBoolean("com.renratro.android.mediabackup.vault.fragment.extra.FetchChangesFromServer", true)
                && (boolean) FileSyncSetting.AccountFileRecordsFetched.getValue(getActivity())
                && (boolean) DeviceSetting.SetupCompleted.getValue(getActivity())) {
            fetchTask = new RemoteFileFilterTask(Objects.requireNonNull(getActivity()))
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Arguments are required from this point on. The default flag includes both photos and
        // videos.
        int mediaTypeFlag = Objects.requireNonNull(getArguments())
                .getInt("com.renratro.android.mediabackup.vault.fragment.extra.MediaType", MediaTypeFlags.of(true, true));
        openMediaSelection = getArguments()
                .getBoolean("com.renratro.android.mediabackup.vault.fragment.extra.OpenMediaSelection", false);
        boolean enableMediaSelection = getArguments()
                .getBoolean("com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaSelection", true);
        mediaTypes = MediaType.generate(MediaTypeFlags.hasPhoto(mediaTypeFlag), MediaTypeFlags.hasVideo(mediaTypeFlag));

        View view = inflater.inflate(R.layout.fragment_media, container, false);

        loadingProgressBar = view.findViewById(R.id.sync_loading_items_progress_bar);
        recyclerView = view.findViewById(com.renratro.android.mediabackup.vault.R.id.media_fragment_gallery_view);
        messageText = view.findViewById(com.renratro.android.mediabackup.vault.R.id.media_fragment_message_text);
        fastScroller = view.findViewById(com.renratro.android.mediabackup.vault.R.id.media_fragment_fast_scroll);
        // recyclerView is assigned above because createAdapter passes it to the adapter's
        // constructor.
        adapter = createAdapter();
        floatingHeader = adapter.createSectionHeader("");
        floatingHeaderHolder = floatingHeader.createViewHolder(
                view.findViewById(com.renratro.android.mediabackup.vault.R.id.media_fragment_floating_header), adapter);
        adapter.setFloatingHeaderView(floatingHeaderHolder.itemView);
        // Registers this fragment first, then calls the setter again with the activity when the
        // activity also implements the listener.
        adapter.setMultiSelectListener(this);
        if (getActivity() instanceof MultiSelectListener) {
            adapter.setMultiSelectListener((MultiSelectListener) getActivity());
        }
        adapter.setSelectionEnabled(enableMediaSelection);
        adapter.setRestrictMultiSelect(getArguments()
                .getBoolean("com.renratro.android.mediabackup.vault.fragment.extra.RestrictMultiSelect", true));
        // Loads the items. Sorting follows when sortOnCreate is set, and that field starts as
        // true.
        adapter.refresh();
        if (sortOnCreate) {
            adapter.sort();
        }

        recyclerView.setAdapter(adapter);

        ScrollTracker scrollTracker = new ScrollTracker();
        // MediaFileAdapter lists get no scroll listener. For them the tracker runs only through the
        // items-changed callback below, with dx and dy set to 0.
        if (!(adapter instanceof MediaFileAdapter)) {
            recyclerView.addOnScrollListener(scrollTracker);
        }
        adapter.setOnItemsChangedListener(i -> scrollTracker.onScrolled(recyclerView, 0, 0));

        setupFastScroller();

        // The ready listener is notified only if it was set before the view was created.
        if (readyListener != null) {
            readyListener.onReady();
        }
        return view;
    }

    /**
     * Uses a SelectableAdapter when the feature_sorting flag is on, and a MediaFileAdapter
     * otherwise. onCreateView gives MediaFileAdapter lists no scroll listener.
     */
    public SelectableAdapter createAdapter() {
        return FeatureFlags2.isEnabled(Objects.requireNonNull(getActivity()),
                R.bool.feature_sorting) ? new SelectableAdapter(getActivity(), recyclerView, mediaTypes)
                : new MediaFileAdapter(getActivity(), recyclerView, mediaTypes);
    }

    @Override
    public void onDestroyView() {
        // Stops adapter loading and the fetch task, then removes the listeners from the activity's
        // app bar and multi-select view. The references are cleared so nothing here keeps those
        // views tied to this fragment.
        super.onDestroyView();

        adapter.cancelLoading();
        adapter.release();

        TaskUtils.cancel(fetchTask);

        if (trackedAppBarLayout != null) {
            trackedAppBarLayout.removeOnOffsetChangedListener(offsetChangedListener);
            trackedAppBarLayout = null;
        }
        if (trackedMultiSelectView != null) {
            trackedMultiSelectView.removeOnLayoutChangeListener(multiSelectLayoutListener);
            trackedMultiSelectView = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // While loading, the empty state waits for onItemCountChanged.
        if (!adapter.isLoading()) {
            if (adapter.getItemCount() == 0) { //If adapter is empty, show empty state
                showEmptyState();
            }
        }
    }

    public void setReadyListener(ReadyListener readyListener) {
        this.readyListener = readyListener;
    }

    @Override
    public void onItemCountChanged(int itemCount) {
        loadingProgressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.GONE);
        if (itemCount == 0) {
            showEmptyState();
        } else {
            removeEmptyStateFragment();
            if (selectedPosition != -1 && adapter.getItemCount() > 0) {
                floatingHeader.bind(floatingHeaderHolder, selectedPosition, adapter);
            }
            // Happens once: the first non-empty result enters selection mode and clears the flag,
            // so later count changes do not enter it again.
            if (openMediaSelection) {
                adapter.enterSelectionMode();
                openMediaSelection = false;
            }
        }
    }

    @Override
    public void onSelectionStarted(boolean isSelecting) {
        updateFloatingHeader();
    }

    @Override
    public void exitSelectionMode() {
        updateFloatingHeader();
    }

    public interface ReadyListener {
        void onReady();
    }

    /**
     * Shows the fast scroller on the first scroll event; nothing in this class hides it again.
     */
    class FastScrollerRevealListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (getView() == null) {
                return;
            }
            if (fastScroller != null
                    && fastScroller.getVisibility() != View.VISIBLE) {
                fastScroller.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Keeps the floating section header in step with the first visible row. It runs on scrolls
     * and, through the items-changed callback, on item changes.
     */
    class ScrollTracker extends RecyclerView.OnScrollListener {

        /**
         * Records whether the floating header was last made visible, so it is hidden only once
         * when the list returns to the top.
         */
        private boolean headerVisible;

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (getView() == null) {
                return;
            }

            if (adapter.getItemCount() == 0) {
                return;
            }

            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisibleItemPosition = Objects.requireNonNull(linearLayoutManager).findFirstVisibleItemPosition();
            if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {
                return;
            }

            int itemCount = getAdapterItemCount();
            // Nothing needs rebinding when the first visible row is unchanged and the first fully
            // visible row is still within the header count.
            if (firstVisibleItemPosition == selectedPosition
                    && linearLayoutManager.findFirstCompletelyVisibleItemPosition() <= itemCount) {
                return;
            }

            selectedPosition = firstVisibleItemPosition;
            // If this is NO_POSITION, only selectedPosition is updated and nothing else changes.
            int adapterPosition = adapter.getHeaderPosition(firstVisibleItemPosition);
            if (adapterPosition != RecyclerView.NO_POSITION) {
                // Beyond the header count, the floating header shows the section header that
                // covers the row. For example, with 3 headers and row 5 first, it binds the header
                // returned for row 5.
                if (firstVisibleItemPosition > itemCount || linearLayoutManager.findFirstCompletelyVisibleItemPosition() > itemCount) {
                    headerVisible = true;
                    floatingHeader.bindItem(adapter.getHeaderItem(adapterPosition));
                    floatingHeader.bind(floatingHeaderHolder, adapterPosition, adapter);
                    floatingHeaderHolder.itemView.setVisibility(View.VISIBLE);
                } else if (firstVisibleItemPosition == 0
                        && headerVisible) {
                    floatingHeaderHolder.itemView.setVisibility(View.INVISIBLE);
                    headerVisible = false;
                }

                // When MainActivity's backup progress dialog is showing, scrolling cancels it. The
                // call is posted to the main looper so that it runs after this scroll callback
                // finishes.
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    BackupProgressUiManager uiManager = ((MainActivity) getActivity())
                            .getBackupProgressUiManager();
                    if (uiManager != null && uiManager.isDialogShowing()) {
                        new Handler(Looper.getMainLooper()).post(uiManager::onCancel);
                    }
                }
            }
        }


    }
}
