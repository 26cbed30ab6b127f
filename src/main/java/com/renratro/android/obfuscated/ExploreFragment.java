/*
 * Builds an explore screen with four parts: a top row of categories, a bottom list that a tab bar
 * switches between device folders and albums, a people row whose state follows face-tagging
 * settings, and an optional search bar whose results open in a child fragment. Category data lives
 * in the ExploreManager singleton. ExploreLoadTask loads it in the background, then its
 * onPostExecute logs analytics and calls reloadCategories, which pushes the root's items into the
 * adapters. Later changes arrive through the manager's observer call and its two listeners, and
 * both listeners lead to refreshAndNotify. Everything registered in onCreateView (listeners,
 * observer, local receiver, album callback) is undone in onDestroyView, so the two methods must
 * stay paired. A pending tag set from outside is opened on resume or in refreshExplore and is then
 * cleared.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.mediabackup.vault.activity.PhotoTagActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.mediabackup.vault.model.Album;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.mediabackup.vault.model.Persona;
import com.renratro.android.mediabackup.vault.model.SearchTag;
import com.renratro.android.mediabackup.vault.service.AlbumSyncService;
import com.renratro.android.mediabackup.vault.service.FaceTaggingDataService;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.mediabackup.vault.ui.views.ExploreTabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;

/**
 * Implements Observer so that update runs after the fragment is added as an observer of
 * dataManager. Implements SearchExploreListener so the search results child fragment can report
 * new tags, resets and keyword edits back here.
 */
public class ExploreFragment extends Fragment implements Observer, SearchExploreFragment.SearchExploreListener
{
    /**
     * Fragment tag under which the search results child fragment is added. searchTags, the tag
     * click listener and onKeywordsChanged all look the fragment up by it.
     */
    private static final String SEARCH_TAG = "search";
    /**
     * Set only when it is still null in onCreateView. It is kept when the view is recreated, so
     * that null check decides between the first wiring and reattaching to an existing manager.
     */
    private ExploreManager dataManager;
    private ExploreTabLayout tabLayout;

    private RecyclerView mainRecyclerView;
    /**
     * The main list holds either this adapter or albumAdapter. Code compares getAdapter() by
     * identity so it only swaps and relays out when the other adapter is attached.
     */
    private ExploreCategoryAdapter<?> deviceFolderAdapter;
    private AlbumAdapter albumAdapter;
    private Animation fadeInAnimation;
    /**
     * A new task is created in every onCreateView. selectTab reads its loading flag to decide
     * whether the device folders tab shows the loading view.
     */
    private ExploreLoadTask loadTask;
    private View bottomLoadingView;

    private RecyclerView peopleRecyclerView;
    private Button viewAllButton;
    private View peopleEmptyView;
    private View peopleActivationView;
    private View peopleView;
    private PeopleAdapter peopleAdapter;

    private View searchContainer;
    private View exploreContainer;
    private EditText searchField;
    private TextWatcher searchTextWatcher;
    private RecyclerView searchTagsRecyclerView;
    /**
     * Only one search task exists at a time. searchTags starts a new one only when this is null or
     * FINISHED, so a request made while a search is still running is dropped rather than queued.
     */
    private SearchLoadTask searchTask;
    /**
     * Set when a tag click starts opening results, or by onReset. Cleared when a search result or
     * tag list arrives. While it is true, further tag clicks are ignored, so a quick double tap
     * cannot open two result fragments.
     */
    private boolean searching;

    private FaceTaggingTask faceTaggingTask;

    private TopSectionAdapter topSectionAdapter;
    /**
     * Full vertical list used for keyword results, limited to three items per query. The
     * horizontal adapter below holds the suggestion chips. The two adapters take turns on
     * searchTagsRecyclerView through showSearchTags.
     */
    private SearchTagAdapter verticalTagsAdapter;
    private SearchTagAdapter horizontalTagsAdapter;

    /**
     * Holds only the most recent prefetch thread. startPrefetch overwrites it, so interrupts on
     * cache reset or view destruction reach only the latest thread.
     */
    private Thread prefetchThread;

    private BroadcastReceiver cacheResetReceiver;
    /**
     * Set by setPendingTag and used once by openPendingTag. The id field holds a persona id, a
     * device folder tag name or a sub-item tag name, depending on which tag is pending.
     */
    private String pendingTagName;
    private String pendingPeopleId;

    /**
     * Must be called before onCreateView. setupSearchBar reads this field there and skips all
     * search setup when it is null, then replaces it with the inner search_container view.
     */
    public void setSearchContainer(View container)
    {
        this.searchContainer = container;
    }

    /**
     * The activity is read when the thread runs, not when it is created. If the fragment is
     * detached by then, getActivity() returns null and nothing is prefetched. An interrupt only
     * sets the thread's flag, so stopping early depends on CacheUtil.prefetch.
     */
    private Thread createPrefetchThread()
    {
        return new Thread(() -> {
            WeakReference<Context> activityRef = new WeakReference<>(getActivity());
            Context context = activityRef.get();
            if (context != null)
            {
                CacheUtil.prefetch(context);
            }
        });
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public ExploreFragment()
    {
        LoggerFactory.getLogger(ExploreFragment.class);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // After a rotation, whichever adapter the main list holds relays itself out for the new
        // orientation. The cast works for both, because AlbumAdapter is also used as an
        // ExploreCategoryAdapter in updateMainActivityState.
        super.onConfigurationChanged(newConfig);

        if (mainRecyclerView != null && mainRecyclerView.getAdapter() != null)
        {
            ((ExploreCategoryAdapter) mainRecyclerView.getAdapter()).refreshLayout();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_explore, container, false);
        // setupPeopleSection runs first and ends by calling updateFaceTagging(false), which at
        // that point touches only the people views it has just found.
        setupPeopleSection(view);
        setupSearchBar(view, searchContainer);

        bottomLoadingView = view.findViewById(com.renratro.android.mediabackup.vault.R.id.fragment_explore_bottom_loading);
        mainRecyclerView = view.findViewById(com.renratro.android.mediabackup.vault.R.id.fragment_explore_bottom_recycler_view);
        tabLayout = view.findViewById(com.renratro.android.mediabackup.vault.R.id.fragment_explore_tab_layout);

        // The top section adapter is given its own recycler view at construction. It is later fed
        // only through setItems in reloadCategories.
        topSectionAdapter = new TopSectionAdapter(view.getContext(),
                                                  (RecyclerView) view.findViewById(com.renratro.android.mediabackup.vault.R.id.fragment_explore_top_recycler_view));

        deviceFolderAdapter = new ExploreCategoryAdapter<>(Objects.requireNonNull(getActivity()),
                                                           mainRecyclerView);
        // Anonymous subclass that swaps in a custom album load task, so the loading view and the
        // albums tab follow album loading progress.
        albumAdapter = new AlbumAdapter(Objects.requireNonNull(getActivity()),
                                        UIEventScreen.ExploreCategory,
                                        mainRecyclerView,
                                        true,
                                        null)
        {
            @Override
            @SuppressLint("StaticFieldLeak")
            public AlbumAdapter.AlbumLoadTask createLoadTask()
            {
                return new AlbumAdapter.AlbumLoadTask()
                {
                    @Override
                    public void onProgressUpdate(Album... albums)
                    {
                        super.onProgressUpdate(albums);
                        // The first non-empty batch of albums hides the loading view, so the list
                        // appears before loading ends. This happens whichever tab is selected.
                        if (albums != null && albums.length != 0)
                        {
                            setLoadingState(false);
                        }
                    }

                    @Override
                    public void onPostExecute(List<Album> albums)
                    {
                        // If the view has already been destroyed, the result is dropped before the
                        // superclass sees it, because tabLayout and the main list belong to the
                        // old layout.
                        if (ExploreFragment.this.getView() == null)
                        {
                            return;
                        }
                        super.onPostExecute(albums);
                        // Re-selecting the albums tab attaches the album adapter and recomputes
                        // the loading state now that albumAdapter.isLoading() can be false. The
                        // list then fades in.
                        if (tabLayout.getCurrentExploreTab() ==
                            ExploreTabLayout.ExploreTab.Albums)
                        {
                            selectTab(ExploreTabLayout.ExploreTab.Albums);
                        }
                    }
                };
            }
        };

        fadeInAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.tab_fragment_fade_in);

        // Stops the main list from reporting its scrolling to an enclosing nested scrolling
        // parent.
        ViewCompat.setNestedScrollingEnabled(mainRecyclerView, false);

        // The screen starts in the loading state. Three things end it: reloadCategories on the
        // device folders tab, the first album batch, or selectTab.
        setLoadingState(true);

        // When a refresh is pending, or on a recreated view, this task is never executed. Its
        // onPostExecute is called directly on the main thread to paint data the manager already
        // holds, and its loading flag stays false.
        loadTask = new ExploreLoadTask(getActivity());
        // dataManager is a singleton and survives view recreation, so the sync receiver and the
        // initial load are wired once per fragment instance. When it is already set, the listeners
        // cleared in onDestroyView are set again and onPostExecute is replayed to paint the cached data.
        if (dataManager == null)
        {
            dataManager = ExploreManager.getInstance();
            dataManager.setExploreListener(this::refreshAndNotify);
            dataManager.setSyncListener(this::refreshAndNotify);
            dataManager.registerSyncReceiver(Objects.requireNonNull(getActivity()));
            // Three cases on first wiring. A pending refresh is painted at once. A load already
            // running elsewhere is awaited through the listeners and observer. Otherwise this
            // fragment starts the load on the manager's executor.
            if (dataManager.hasPendingRefresh())
            {
                loadTask.onPostExecute(null);
            }
            else if (!dataManager.isLoading())
            {
                loadTask.executeOnExecutor(dataManager.getExecutor());
            }
        }
        else
        {
            dataManager.setExploreListener(this::refreshAndNotify);
            dataManager.setSyncListener(this::refreshAndNotify);
            loadTask.onPostExecute(null);
        }
        // From here on, any notification from the manager runs update, which calls
        // reloadCategories.
        dataManager.addObserver(this);

        tabLayout.setExploreTabClickListener(this::selectTab);

        // Handles two local actions. A finished face-tag prefetch reloads the people row with a
        // forced reload. A cache reset empties the manager, restarts the prefetch and reloads with
        // analytics. Any other action is ignored.
        cacheResetReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if ("com.renratro.android.home.intent.sync.action.PrefetchFaceTagDone".equals(intent.getAction()))
                {
                    updateFaceTagging(true);
                    return;
                }
                else if (!"com.renratro.android.mediabackup.vault.fragment.action.ExploreCacheReset".equals(intent.getAction()))
                {
                    return;
                }
                // The old thread is interrupted before startPrefetch overwrites prefetchThread.
                // Otherwise the reference to the old thread would be lost and it could not be
                // stopped.
                dataManager.clearAll();
                if (prefetchThread != null)
                {
                    prefetchThread.interrupt();
                }
                startPrefetch();
                refreshAndNotify(true);
            }
        };
        IntentFilter intentFilter = new IntentFilter("com.renratro.android.mediabackup.vault.fragment.action.ExploreCacheReset");
        intentFilter.addAction("com.renratro.android.home.intent.sync.action.PrefetchFaceTagDone");
        // LocalBroadcastManager delivers only broadcasts sent within this process. onDestroyView
        // unregisters the same receiver instance.
        LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity()))
                             .registerReceiver(cacheResetReceiver, intentFilter);

        // Album sync, callback registration and the first album load happen only when the album
        // feature flag is on. onDestroyView releases the album adapter and removes its callback
        // either way.
        if (FeatureFlags2.isEnabled(Objects.requireNonNull(getActivity()), R.bool.feature_album))
        {
            AlbumSyncService.enqueueAlbumSync(Objects.requireNonNull(getActivity()));
            AlbumAdapter.addCallback(albumAdapter);
            albumAdapter.loadAlbums();
        }

        return view;
    }

    @Override
    public void onDestroyView()
    {
        // dataManager outlives this view, so its listeners and observer must be removed here.
        // Otherwise later data changes would reach views of a destroyed layout.
        super.onDestroyView();
        dataManager.setExploreListener(null);
        dataManager.setSyncListener(null);
        dataManager.deleteObserver(this);
        topSectionAdapter.release();
        deviceFolderAdapter.release();
        albumAdapter.release();
        // This undoes the AlbumAdapter.addCallback call made in onCreateView.
        AlbumAdapter.removeCallback(albumAdapter);
        if (prefetchThread != null)
        {
            prefetchThread.interrupt();
        }
        TaskUtils.cancel(faceTaggingTask);

        // requireNonNull throws if the fragment is no longer attached to an activity at this
        // point.
        LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity()))
                             .unregisterReceiver(cacheResetReceiver);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each resume forces a people reload and then opens any pending tag. openPendingTag does
        // nothing when no tag name is pending.
        updateFaceTagging(true);
        openPendingTag(getContext());
    }

    @Override
    public void update(Observable observable, Object arg)
    {
        // Manager notifications can arrive while this fragment has no view, and in that case there
        // is nothing to update.
        if (getView() == null)
        {
            return;
        }

        reloadCategories();
    }

    /**
     * attachTo swaps the adapter on the single shared tag list. The vertical full list is used for
     * keyword results and the horizontal chips for suggestions.
     */
    private void showSearchTags(boolean fullTags)
    {
        if (fullTags)
        {
            verticalTagsAdapter.attachTo(searchTagsRecyclerView);
        }
        else
        {
            horizontalTagsAdapter.attachTo(searchTagsRecyclerView);
        }
    }

    /**
     * The root item is always updated. The adapter is swapped and relaid out only when the list is
     * not already showing device folders.
     */
    private void refreshCategoryAdapter()
    {
        deviceFolderAdapter.setRootItem(dataManager.getRoot().deviceItem);
        if (mainRecyclerView.getAdapter() != deviceFolderAdapter)
        {
            mainRecyclerView.setAdapter(deviceFolderAdapter);
            deviceFolderAdapter.refreshLayout();
        }
    }

    /**
     * The top section always gets the new items. The bottom list is touched only on the device
     * folders tab, so an albums view is not overwritten. The search call at the end asks for
     * suggestions only when none are shown and no results fragment is open.
     */
    private void reloadCategories()
    {
        ExploreManager.ExploreRoot root = dataManager.getRoot();
        topSectionAdapter.setItems(root.topItems);
        if (tabLayout.getCurrentExploreTab() == ExploreTabLayout.ExploreTab.DeviceFolders)
        {
            setLoadingState(false);
            refreshCategoryAdapter();
        }
        // Arguments are: no keyword, horizontal list, offset 0, limit 10, and singleSearch true,
        // which skips the request when suggestions already exist.
        searchTags(null, false, 0, 10, true);
    }

    /**
     * With notify false, only the main activity's content flag is refreshed. With notify true, the
     * method also logs which category groups are empty and then reloads the categories.
     */
    private void refreshAndNotify(boolean notify)
    {
        if (getActivity() == null)
        {
            return;
        }
        updateMainActivityState();
        if (!notify)
        {
            return;
        }
        // Choice of screen logged: both groups empty gives NoCategories; only the device folders
        // empty gives NoDeviceTags; only the server top items empty gives NoServerTags. When both
        // groups have items, nothing is logged here.
        if (!dataManager.getRoot().deviceItem.hasSubItems() && dataManager.getRoot().topItems.isEmpty())
        {
            AnalyticsTracker2.trackScreen(Objects.requireNonNull(getActivity()), UIEventScreen.ExploreNoCategoriesAvailable);
        }
        else if (!dataManager.getRoot().deviceItem.hasSubItems())
        {
            AnalyticsTracker2.trackScreen(Objects.requireNonNull(getActivity()), UIEventScreen.ExploreNoDeviceTagsAvailable);
        }
        else if (dataManager.getRoot().topItems.isEmpty())
        {
            AnalyticsTracker2.trackScreen(Objects.requireNonNull(getActivity()), UIEventScreen.ExploreNoServerTagsAvailable);
        }
        reloadCategories();
    }

    /**
     * Any dialog already shown under the same tag is dismissed first, so only one is on screen.
     * Activating from the dialog reruns updateFaceTagging without a forced reload.
     */
    private void showPrivacyPolicyDialog()
    {
        DialogFragment fragment = (PrivacyPolicyDialog) getChildFragmentManager().findFragmentByTag("privacy-policy-update");
        if (fragment != null)
        {
            fragment.dismiss();
        }
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog();
        dialog.setOnActivateListener(view -> updateFaceTagging(false));
        dialog.setScreen(UIEventScreen.FamilyAndFriends);
        dialog.setType(PrivacyPolicyDialog.TYPE_FACE_TAGGING);
        dialog.show(getChildFragmentManager(), "privacy-policy-update");
    }

    /**
     * Screen name attached to search analytics. A null root is handled here. Every case where
     * device folders or top items are missing maps to ExploreNoCategoriesAvailable, and only a
     * root with both groups maps to ExploreCategory.
     */
    private UIEventScreen getExploreScreen()
    {
        ExploreManager.ExploreRoot root = dataManager.getRoot();
        if (root == null)
        {
            return UIEventScreen.ExploreNoCategoriesAvailable;
        }
        else if (!root.deviceItem.hasSubItems() && root.topItems.isEmpty())
        {
            return UIEventScreen.ExploreNoCategoriesAvailable;
        }
        else if (!root.deviceItem.hasSubItems())
        {
            return UIEventScreen.ExploreNoCategoriesAvailable;
        }
        else if (root.topItems.isEmpty())
        {
            return UIEventScreen.ExploreNoCategoriesAvailable;
        }
        else
        {
            return UIEventScreen.ExploreCategory;
        }
    }

    /**
     * Public entry that refreshes the whole screen. The ExploreSettings flag acts once: it
     * switches the tab to albums and is then set to false, so later calls keep the user's chosen
     * tab.
     */
    public void refreshExplore()
    {
        if (tabLayout != null && tabLayout.getCurrentExploreTab() !=
                                 ExploreTabLayout.ExploreTab.Albums &&
            ExploreSettings.getInstance().getEnabled())
        {
            tabLayout.selectTab(ExploreTabLayout.ExploreTab.Albums);
        }

        // The search bar's visibility follows the search feature flag on every refresh, not only
        // at setup.
        if (searchContainer != null)
        {
            if (!FeatureFlags2.isEnabled(getContext(), R.bool.feature_search))
            {
                searchContainer.setVisibility(View.GONE);
            }
            else
            {
                searchContainer.setVisibility(View.VISIBLE);
            }
        }

        ExploreSettings.getInstance().setEnabled(false);

        if (getActivity() != null)
        {
            AlbumSyncService.enqueueAlbumSync(getActivity());
        }
        startPrefetch();
        FaceTaggingDataService.enqueueFaceDataPrefetch();
        // refreshAndNotify(false) only updates the main activity's content flag. Screen analytics
        // and the category reload are left to the load task and the notify path.
        refreshAndNotify(false);
        updateFaceTagging(true);
        searchTags(null, false, 0, 10, true);
        openPendingTag(getContext());
    }

    /**
     * Also called at the end of each ExploreLoadTask.onPostExecute and on a cache reset broadcast.
     */
    private void startPrefetch()
    {
        prefetchThread = createPrefetchThread();
        prefetchThread.start();
    }

    /**
     * For the family and friends tag, peopleId is a persona id. For the manager's device tag, it
     * is a device folder tag name. Otherwise it is a sub-item tag name under the top item with the
     * given name. Nothing is opened until openPendingTag runs.
     */
    public void setPendingTag(String name, String peopleId)
    {
        this.pendingTagName = name;
        this.pendingPeopleId = peopleId;
    }

    private void updateMainActivityState()
    {
        // Picks the adapter of the current tab. An empty adapter is relaid out, and MainActivity
        // is told whether that tab has any content.
        ExploreCategoryAdapter<?> adapter = (tabLayout.getCurrentExploreTab() ==
                                              ExploreTabLayout.ExploreTab.Albums ?
                albumAdapter :
                deviceFolderAdapter);

        if (adapter.isEmpty())
        {
            adapter.refreshLayout();
        }

        if (getActivity() instanceof MainActivity)
        {
            ((MainActivity) getActivity()).setExploreContentAvailable(!adapter.isEmpty());
        }
    }

    private void setupPeopleSection(View v)
    {
        Resources resources = getResources();
        // Column count comes from an integer resource chosen by orientation, so the people item
        // width changes with rotation.
        int columns = resources.getInteger(AppResetter.isLandscape(Objects.requireNonNull(getContext())) ?
                                                   R.integer.explore_top_section_default_column_land :
                                                   R.integer.explore_top_section_default_column_port);
        // The dimension is already in pixels and is used as is.
        int padding = resources.getDimensionPixelSize(R.dimen.explore_grid_view_padding);

        // The row is split into columns with padding on both outer edges and between items, which
        // makes columns + 1 gaps. Example: a 1080 px screen, 3 columns and 16 px padding give
        // (1080 - 64) / 3 = 338 px, since integer division drops the remainder.
        int width = (resources.getDisplayMetrics().widthPixels - (columns + 1) * padding) / columns;

        peopleView = v.findViewById(com.renratro.android.mediabackup.vault.R.id.fragment_explore_people_view);
        peopleAdapter = new PeopleAdapter(getContext(), width);
        peopleRecyclerView = v.findViewById(com.renratro.android.mediabackup.vault.R.id.fragment_explore_people_recycler_view);
        peopleRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        peopleRecyclerView.setAdapter(peopleAdapter);
        peopleEmptyView = v.findViewById(com.renratro.android.mediabackup.vault.R.id.explore_people_empty_state);
        // The empty state starts hidden. updateFaceTagging(false) at the end of this method picks
        // the correct people state.
        peopleEmptyView.setVisibility(View.GONE);
        peopleActivationView = v.findViewById(com.renratro.android.mediabackup.vault.R.id.explore_people_activation_state);
        Button activateButton = peopleActivationView.findViewById(com.renratro.android.mediabackup.vault.R.id.activate);
        // Activation first asks for privacy consent through the dialog. Its activate listener then
        // reloads the people row.
        activateButton.setOnClickListener(view ->
        {
            AnalyticsTracker2.trackClick(getContext(),
                                        UIView.ActivateFamilyAndFriends,
                                        UIEventScreen.ExploreCategory,
                                        UIView.Explore);
            showPrivacyPolicyDialog();
        });
        viewAllButton = v.findViewById(com.renratro.android.mediabackup.vault.R.id.people_view_all);
        viewAllButton.setOnClickListener(view ->
        {
            AnalyticsTracker2.trackClick(getContext(),
                                        UIView.ViewAllFamilyAndFriends,
                                        UIEventScreen.ExploreCategory,
                                        UIView.Explore);
            startActivity(new Intent(getContext(), PhotoTagActivity.class));
        });
        updateFaceTagging(false);
    }

    /**
     * Shows exactly one of the loading view and the main list, never both.
     */
    private void setLoadingState(boolean linearLoading)
    {
        bottomLoadingView.setVisibility(linearLoading ? View.VISIBLE : View.GONE);
        mainRecyclerView.setVisibility(linearLoading ? View.GONE : View.VISIBLE);
    }

    private void selectTab(ExploreTabLayout.ExploreTab tab)
    {
        boolean linearLoading;
        if (tab == ExploreTabLayout.ExploreTab.DeviceFolders)
        {
            // On device folders, the loading view shows only while this fragment's own load task
            // runs and no refresh is pending. A pending refresh means the data is already in the
            // manager.
            linearLoading = !dataManager.hasPendingRefresh() && loadTask.loading;

            refreshCategoryAdapter();
        }
        else
        {
            // On albums, the loading state simply follows the album adapter.
            linearLoading = albumAdapter.isLoading();

            if (mainRecyclerView.getAdapter() != albumAdapter)
            {
                mainRecyclerView.setAdapter(albumAdapter);
                albumAdapter.refreshLayout();
            }
        }

        updateMainActivityState();
        setLoadingState(linearLoading);
        // The fade-in plays only when the list becomes visible, not while the loading view is
        // shown.
        if (!linearLoading)
        {
            mainRecyclerView.startAnimation(fadeInAnimation);
        }
    }

    /**
     * keyword is null for suggestions. fullQuery chooses the vertical list with a limit of 3 over
     * the horizontal list with the given limit. singleSearch makes the call a no-op when results
     * are open or suggestions are already shown. Relies on searchTagsRecyclerView having been set
     * up in setupSearchBar.
     */
    private void searchTags(String keyword,
                            boolean fullQuery,
                            int offset,
                            int limit,
                            boolean singleSearch)
    {
        if (!FeatureFlags2.isEnabled(getContext(), R.bool.feature_search))
        {
            return;
        }

        if (singleSearch)
        {
            // The cast assumes the tag list currently holds a SearchTagAdapter. setupSearchBar
            // attaches the horizontal one before the first search.
            if (getChildFragmentManager().findFragmentByTag(SEARCH_TAG) != null ||
                !((SearchTagAdapter) searchTagsRecyclerView.getAdapter()).isEmpty())
            {
                return;
            }
        }

        // A request made while a task is still running is dropped. For example, typing "ca" while
        // the search for "c" is running starts no search for "ca".
        if (searchTask == null || searchTask.getStatus() == AsyncTask.Status.FINISHED)
        {
            searchTask = new SearchLoadTask(getContext(), keyword);
            searchTask.setOffset(offset);
            // A keyword query shows at most three vertical results. Suggestions use the passed
            // limit, which is 10 in every call here.
            searchTask.setLimit(fullQuery ? 3 : limit);
            searchTask.setListener(new SearchLoadTask.SearchLoadCallback()
            {
                @Override
                public void onExploreItemLoaded(ExploreItem tagRoot)
                {
                    if (fullQuery)
                    {
                        // An empty result for a keyword logs NoSearchResultsFound with the typed
                        // text as descriptionText.
                        if (tagRoot.groups == null || tagRoot.groups.isEmpty())
                        {
                            Map<String, String> properties = new HashMap<>();
                            properties.put("descriptionText", keyword);
                            AnalyticsTracker2.trackClick(getContext(),
                                                        UIView.NoSearchResultsFound,
                                                        getExploreScreen(),
                                                        properties);
                        }

                        verticalTagsAdapter.setKeyword(keyword);
                        verticalTagsAdapter.setItems(tagRoot.groups, true);
                        showSearchTags(true);
                    }
                    else
                    {
                        horizontalTagsAdapter.setKeyword(keyword);
                        horizontalTagsAdapter.setItems(tagRoot.groups, false);
                        showSearchTags(false);
                    }
                    // Clearing the flag here lets tag clicks through again once any search result
                    // arrives.
                    searching = false;
                }
            });
            // Each search runs on a newly created single-thread executor, not on the manager's
            // executor.
            searchTask.executeOnExecutor(Executors.newSingleThreadExecutor());
        }
    }

    /**
     * With a null container, none of the search views are set. With the feature off, the container
     * is hidden and setup stops. Otherwise the method wires the field, builds both adapters with
     * the horizontal one attached, and requests the first suggestions.
     */
    private void setupSearchBar(View root, View searchContainer)
    {
        if (searchContainer == null)
        {
            return;
        }

        this.searchContainer = searchContainer.findViewById(com.renratro.android.mediabackup.vault.R.id.search_container);
        if (!FeatureFlags2.isEnabled(getContext(), R.bool.feature_search))
        {
            this.searchContainer.setVisibility(View.GONE);
            return;
        }

        exploreContainer = root.findViewById(com.renratro.android.mediabackup.vault.R.id.explore_container);
        this.searchContainer.setVisibility(View.VISIBLE);

        searchField = searchContainer.findViewById(com.renratro.android.mediabackup.vault.R.id.search_bar_field);
        // No fullscreen extract editor in landscape, and the keyboard's enter key shows a search
        // action.
        searchField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI |
                                          EditorInfo.IME_ACTION_SEARCH);
        searchField.setOnClickListener(v -> AnalyticsTracker2.trackAction(getContext(),
                                                                         UIEventAction.SearchBarSelected,
                                                                         getExploreScreen(),
                                                                         (Map<String, String>) null));
        searchField.setOnEditorActionListener((v, actionId, event) ->
        {
            if (actionId == EditorInfo.IME_ACTION_SEARCH)
            {
                // Enter on an empty field, or with no first tag on screen, is consumed and does
                // nothing.
                if (searchField.length() == 0)
                {
                    return true;
                }

                RecyclerView.ViewHolder firstItemHolder = searchTagsRecyclerView.findViewHolderForAdapterPosition(
                        0);
                if (firstItemHolder == null)
                {
                    return true;
                }

                // Enter acts like a tap on the first tag shown. The analytics title is still read
                // from the vertical adapter's first item.
                firstItemHolder.itemView.performClick();
                Map<String, String> properties = new HashMap<>();
                String searchTerm = searchField.getText().toString();
                properties.put("descriptionText", searchTerm);
                ExploreItem item = verticalTagsAdapter.getItem(0);
                if (item != null)
                {
                    properties.put("title", item.tagName);
                }
                AnalyticsTracker2.trackAction(getContext(),
                                             UIEventAction.SearchEntered,
                                             getExploreScreen(),
                                             properties);

                return true;
            }

            // Returning false lets the framework handle editor actions other than search.
            return false;
        });
        searchTextWatcher = new TextWatcher()
        {
            // Length before each edit, so afterTextChanged can tell clearing from typing. Going
            // from "cat" (3) to empty logs SearchCancel. Going from "c" (1) to empty does not,
            // because previousLength > 1 fails.
            private int previousLength = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                previousLength = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (previousLength > 1 && s.length() == 0)
                {
                    AnalyticsTracker2.trackAction(getContext(),
                                                 UIEventAction.SearchCancel,
                                                 getExploreScreen(),
                                                 (Map<String, String>) null);
                }

                // Non-empty text runs a full vertical query. Empty text reloads the horizontal
                // suggestions. singleSearch is false here, so the request runs even when
                // suggestions are already shown.
                searchTags(s.toString(), s.length() != 0, 0, 10, false);
            }
        };

        searchField.addTextChangedListener(searchTextWatcher);
        searchField.setOnFocusChangeListener((v, hasFocus) ->
        {
            if (hasFocus)
            {
                // On focus, the keyboard opens and the cursor moves to the end of the text. Losing
                // focus hides the keyboard and resets the activity's focus.
                AppResetter.showKeyboard(getActivity(), searchField);
                searchField.setSelection(searchField.length());
            }
            else
            {
                AppResetter.hideKeyboard(getActivity());
                AppResetter.resetFocus(getActivity());
            }
        });

        horizontalTagsAdapter = new SearchTagAdapter(getContext(),
                                                     null,
                                                     null,
                                                     new LinearLayoutManager(getContext(),
                                                                             LinearLayoutManager.HORIZONTAL,
                                                                             false));
        horizontalTagsAdapter.setHorizontal(true);
        // true marks clicks from the horizontal suggestion chips. It only changes which analytics
        // event the click logs.
        horizontalTagsAdapter.setOnTagClickListener(createTagClickListener(true));

        searchTagsRecyclerView = searchContainer.findViewById(com.renratro.android.mediabackup.vault.R.id.rv_search_tags);
        // The horizontal adapter is attached before any search, so the SearchTagAdapter cast in
        // searchTags has an adapter to read.
        horizontalTagsAdapter.attachTo(searchTagsRecyclerView);

        verticalTagsAdapter = new SearchTagAdapter(getContext(),
                                                   null,
                                                   null,
                                                   new LinearLayoutManager(getContext(),
                                                                           LinearLayoutManager.VERTICAL,
                                                                           false));
        verticalTagsAdapter.setFullList(true);
        verticalTagsAdapter.setHorizontal(false);
        verticalTagsAdapter.setOnTagClickListener(createTagClickListener(false));

        // Initial suggestions, run even though setup may later request them again through
        // reloadCategories.
        searchTags(null, false, 0, 10, false);
    }

    /**
     * Reads the SearchTag stored as the clicked view's tag and ignores views without one. If a
     * results fragment is visible, it pushes the new search into it. Otherwise it hides the
     * explore content and opens a results fragment for the tag.
     */
    private View.OnClickListener createTagClickListener(boolean suggested)
    {
        return view ->
        {
            if (searching)
            {
                return;
            }

            SearchTag tag = view.getTag() instanceof SearchTag ?
                    (SearchTag) view.getTag() :
                    null;
            if (tag == null)
            {
                return;
            }
            // Blocks further tag clicks until onTagsChanged or a search result clears the flag.
            searching = true;

            AppResetter.hideKeyboard(getActivity());
            AppResetter.resetFocus(getActivity());
            searchField.clearFocus();

            SearchExploreFragment fragment = (SearchExploreFragment) getChildFragmentManager().findFragmentByTag(
                    SEARCH_TAG);
            // The analytics screen is SearchResults only while the results fragment is actually
            // visible.
            boolean fragmentVisible = fragment != null && fragment.isVisible();
            Map<String, String> properties = new HashMap<>();
            properties.put("title", tag.tagName);
            if (suggested)
            {
                AnalyticsTracker2.trackClick(getContext(),
                                           UIView.SearchSuggestionTag,
                                           fragmentVisible ?
                                                   UIEventScreen.SearchResults :
                                                   getExploreScreen(),
                                           properties);
            }
            else
            {
                AnalyticsTracker2.trackEvent(getContext(),
                                           UIView.SearchResult.toString(),
                                           fragmentVisible ?
                                                   UIEventScreen.SearchResults :
                                                   getExploreScreen(),
                                           properties,
                                           false);
            }

            if (fragmentVisible)
            {
                fragment.pushSearch(tag.displayName);
                return;
            }
            else
            {
                // The explore content is hidden and the suggestion chips are shown above the
                // results.
                exploreContainer.setVisibility(View.GONE);
                showSearchTags(false);
            }

            // The fragment is opened with the tag's display name, while analytics use its tagName.
            fragment = SearchExploreFragment.newInstance(tag.displayName);

            // This fragment receives the results fragment's tag, reset and keyword callbacks.
            fragment.setListener(this);
            getChildFragmentManager().beginTransaction()
                                      .replace(com.renratro.android.mediabackup.vault.R.id.explore_search_results, fragment, SEARCH_TAG)
                                      .commit();

            // While results are open, the child fragment takes over text changes and the field is
            // not focusable. onKeywordsChanged reverses all three steps when the text becomes
            // empty.
            searchField.removeTextChangedListener(searchTextWatcher);
            searchField.addTextChangedListener(fragment);
            searchField.setFocusable(false);
        };
    }

    /**
     * Privacy state -2 or the feature flag off hides the people row. Any state other than 1 shows
     * the activation prompt. State 1 loads personas unless a load is already running. resetLoading
     * is passed to the task as its forced reload setting.
     */
    private void updateFaceTagging(boolean resetLoading)
    {
        if (!FeatureFlags2.isEnabled(Objects.requireNonNull(getContext()), R.bool.feature_face_tagging) ||
            ((Integer) UISetting.FaceTaggingPrivacyState.getValue(getContext())).intValue() == -2)
        {
            updatePeopleSection(0);
        }
        else if (((Integer) UISetting.FaceTaggingPrivacyState.getValue(getContext())).intValue() != 1)
        {
            updatePeopleSection(1);
        }
        else
        {
            // A running task is not restarted, so a forced reload requested during it is not
            // applied.
            if (faceTaggingTask != null && faceTaggingTask.getStatus() != AsyncTask.Status.FINISHED)
            {
                return;
            }
            faceTaggingTask = new FaceTaggingTask(getContext(),
                                                  10,
                                                  new FaceTaggingTask.FaceTaggingCallback()
                                                  {
                                                      @Override
                                                      public void onPersonasLoaded(List<Persona> personas)
                                                      {
                                                          // Privacy is checked again when personas arrive,
                                                          // because the state can change while loading. If
                                                          // consent is no longer 1, the activation prompt is
                                                          // shown instead.
                                                          if (((Integer) UISetting.FaceTaggingPrivacyState.getValue(getContext())).intValue() !=
                                                              1)
                                                          {
                                                              updatePeopleSection(1);
                                                              return;
                                                          }
                                                          peopleAdapter.setPersonas(
                                                                  personas);
                                                          deviceFolderAdapter.notifyDataSetChanged();
                                                          // A null or empty persona list shows the empty
                                                          // state. Otherwise the list state is shown.
                                                          if (personas == null ||
                                                              personas.isEmpty())
                                                          {
                                                              updatePeopleSection(
                                                                      2);
                                                          }
                                                          else
                                                          {
                                                              updatePeopleSection(3);
                                                          }
                                                      }

                                                      @Override
                                                      public void onPersonaLoaded(Persona persona)
                                                      {
                                                          // The first single persona switches the views
                                                          // straight to the list state, without the analytics
                                                          // event that updatePeopleSection(3) would log. Later
                                                          // personas are appended.
                                                          if (peopleRecyclerView.getVisibility() ==
                                                              View.GONE)
                                                          {
                                                              peopleRecyclerView.setVisibility(
                                                                      View.VISIBLE);
                                                              viewAllButton.setVisibility(
                                                                      View.VISIBLE);
                                                              peopleEmptyView.setVisibility(
                                                                      View.GONE);
                                                              peopleActivationView.setVisibility(
                                                                      View.GONE);
                                                              peopleView.setVisibility(View.VISIBLE);
                                                          }
                                                          peopleAdapter.addPersona(
                                                                  persona);
                                                      }
                                                  });
            faceTaggingTask.setForceReload(resetLoading);
            faceTaggingTask.executeOnExecutor(Executors.newSingleThreadExecutor());
        }
    }

    /**
     * Section ids: 3 shows the list with "view all", 2 the empty message, 1 the activation prompt.
     * Any other value hides the whole people view. Each visible state logs its own analytics
     * event.
     */
    private void updatePeopleSection(int sectionId)
    {
        switch (sectionId)
        {
            case 3:
                peopleView.setVisibility(View.VISIBLE);
                peopleRecyclerView.setVisibility(View.VISIBLE);
                peopleActivationView.setVisibility(View.GONE);
                peopleEmptyView.setVisibility(View.GONE);
                viewAllButton.setVisibility(View.VISIBLE);
                AnalyticsTracker2.trackEvent(getContext(),
                                           UIEventScreen.FamilyAndFriends.toString(),
                                           UIEventScreen.ExploreCategory,
                                           new HashMap<>(),
                                           true);
                break;
            case 2:
                peopleView.setVisibility(View.VISIBLE);
                peopleRecyclerView.setVisibility(View.GONE);
                peopleActivationView.setVisibility(View.GONE);
                peopleEmptyView.setVisibility(View.VISIBLE);
                viewAllButton.setVisibility(View.GONE);
                AnalyticsTracker2.trackEvent(getContext(),
                                           UIView.EmptyFamilyAndFriends.toString(),
                                           UIEventScreen.ExploreCategory,
                                           new HashMap<>(),
                                           true);
                break;
            case 1:
                peopleView.setVisibility(View.VISIBLE);
                peopleRecyclerView.setVisibility(View.GONE);
                peopleEmptyView.setVisibility(View.GONE);
                viewAllButton.setVisibility(View.GONE);
                peopleActivationView.setVisibility(View.VISIBLE);
                AnalyticsTracker2.trackEvent(getContext(),
                                           UIView.ActivateFamilyAndFriends.toString(),
                                           UIEventScreen.ExploreCategory,
                                           new HashMap<>(),
                                           true);
                break;
            default:
                peopleRecyclerView.setVisibility(View.GONE);
                peopleActivationView.setVisibility(View.GONE);
                peopleEmptyView.setVisibility(View.GONE);
                viewAllButton.setVisibility(View.GONE);
                peopleView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Opens at most the first match for the pending tag, then clears both pending fields whether
     * or not anything opened. A tag whose data has not loaded yet is therefore dropped.
     */
    private void openPendingTag(Context context)
    {
        // A null or empty name does nothing, and any pending id stays stored.
        if (pendingTagName != null && !pendingTagName.isEmpty())
        {
            boolean handled = false;
            // People & Family tag
            if (context.getString(com.renratro.android.mediabackup.vault.R.string.explore_tag_family_friends)
                       .equals(pendingTagName))
            {
                // open person activity if possible
                if (pendingPeopleId != null)
                {
                    // Matches only personas already in the adapter. On an early resume the list
                    // can be empty, in which case the people screen opens instead.
                    for (Persona persona : peopleAdapter.getPersonas())
                    {
                        if (pendingPeopleId.equals(persona.peopleId))
                        {
                            AppUtils.openPeopleItem(context, persona, null);
                            handled = true;
                            break;
                        }
                    }
                }
                if (!handled)
                {
                    // open People & Family activity otherwise
                    startActivity(new Intent(getContext(), PhotoTagActivity.class));
                }
            }
            else if (pendingTagName.equals(dataManager.getDeviceTag()) &&
                     pendingPeopleId != null)
            {
                // device folders
                List<ExploreItem> folders = dataManager.getRoot().deviceItem.groups;
                // If no device folder has a matching tag name, nothing opens, but the pending
                // values are still cleared.
                for (ExploreItem item : folders)
                {
                    if (item.tagName.equals(pendingPeopleId))
                    {
                        // open the correct device folder
                        AppUtils.openExploreItem(context, item, null);
                        break;
                    }
                }
            }
            else
            {
                // server tags
                for (ExploreItem item : dataManager.getRoot().topItems)
                {
                    if (!item.tagName.equals(pendingTagName))
                    {
                        continue;
                    }
                    // With an id and sub-items, the method looks for the matching sub-item. If
                    // none matches, the top item itself is opened.
                    if (pendingPeopleId != null && item.hasSubItems())
                    {
                        // open the matching sub-item
                        boolean subItemOpened = false;
                        for (ExploreItem subItem : item.groups)
                        {
                            if (subItem.tagName.equals(pendingPeopleId))
                            {
                                AppUtils.openExploreItem(context, subItem, null);
                                subItemOpened = true;
                                break;
                            }
                        }

                        if (!subItemOpened)
                        {
                            // open server tag categories
                            AppUtils.openExploreItem(context, item, null);
                            break;
                        }
                        continue;
                    }

                    // A top item matched by name with no pending id, or with no sub-items, is
                    // opened directly.
                    AppUtils.openExploreItem(context, item, null);
                    break;
                }
            }

            pendingTagName = null;
            pendingPeopleId = null;
        }
    }

    /**
     * Called by the results fragment with new tags. The keyword and items go to the vertical or
     * horizontal adapter, that list is shown, and tag clicks are allowed again.
     */
    @Override
    public void onTagsChanged(List<ExploreItem> items, boolean fullTags, String keywords)
    {
        if (fullTags)
        {
            verticalTagsAdapter.setKeyword(keywords);
            verticalTagsAdapter.setItems(items, true);
        }
        else
        {
            horizontalTagsAdapter.setKeyword(keywords);
            horizontalTagsAdapter.setItems(items, true);
        }

        showSearchTags(fullTags);

        searching = false;
    }

    @Override
    public void onReset()
    {
        // Blocks tag clicks until the next onTagsChanged or search result clears the flag.
        searching = true;
    }

    @Override
    public void onKeywordsChanged(SpannableStringBuilder text)
    {
        // Both watchers are removed before setText, so that writing the text does not start a
        // search or feed the change back into the results fragment.
        SearchExploreFragment fragment = (SearchExploreFragment) getChildFragmentManager().findFragmentByTag(SEARCH_TAG);
        searchField.removeTextChangedListener(fragment);
        searchField.removeTextChangedListener(searchTextWatcher);
        searchField.setText(text);
        searchField.setSelection(searchField.length());
        // Empty text closes the results fragment, shows the explore content, restores the field's
        // own watcher and focusability, and reloads suggestions. Non-empty text hands the field
        // back to the results fragment.
        if (searchField.length() == 0)
        {
            AnalyticsTracker2.trackAction(getContext(),
                                         UIEventAction.SearchCancel,
                                         fragment != null ? UIEventScreen.SearchResults : getExploreScreen(),
                                         (Map<String, String>) null);
            if (fragment != null)
            {
                getChildFragmentManager().beginTransaction().remove(fragment).commit();
            }
            exploreContainer.setVisibility(View.VISIBLE);
            searchField.addTextChangedListener(searchTextWatcher);
            searchField.setFocusable(true);
            searchField.setFocusableInTouchMode(true);
            searchTags(null, false, 0, 10, false);
        }
        else
        {
            searchField.addTextChangedListener(fragment);
        }
        showSearchTags(false);
    }

    /**
     * Inner class so it can reach dataManager, reloadCategories and startPrefetch. loading is true
     * only from onPreExecute to onPostExecute of a real execution. Direct calls to onPostExecute
     * leave it false.
     */
    @SuppressLint("StaticFieldLeak")
    public class ExploreLoadTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * The context is held weakly, so a finished activity is not kept alive by a slow load.
         */
        private final WeakReference<Context> contextRef;
        private boolean loading;

        ExploreLoadTask(Context context)
        {
            contextRef = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute()
        {
            loading = true;
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            Context context = contextRef.get();
            if (context != null)
            {
                CacheUtil.loadExploreData(context);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            // loading is cleared before the context check, so an early return still ends the
            // loading state seen by selectTab.
            loading = false;
            Context context = contextRef.get();
            if (context == null)
            {
                return;
            }

            ExploreManager.ExploreRoot root = dataManager.getRoot();
            // Same screen choice as in refreshAndNotify: both groups empty, only device folders
            // empty, or only top items empty.
            if (!root.deviceItem.hasSubItems() && root.topItems.isEmpty())
            {
                AnalyticsTracker2.trackScreen(context, UIEventScreen.ExploreNoCategoriesAvailable);
            }
            else if (!root.deviceItem.hasSubItems())
            {
                AnalyticsTracker2.trackScreen(context, UIEventScreen.ExploreNoDeviceTagsAvailable);
            }
            else if (root.topItems.isEmpty())
            {
                AnalyticsTracker2.trackScreen(context, UIEventScreen.ExploreNoServerTagsAvailable);
            }

            // When any category exists, the top item tags are logged first and then the device
            // folder tags, as a JSON array. For example, tops "Beach" and "Food" with folder
            // "Camera" give {"exploreCategory":["Beach","Food","Camera"]}.
            if (root.deviceItem.hasSubItems() || !root.topItems.isEmpty())
            {
                Map<String, String> metadata = new HashMap<>(1);
                JsonArray categories = new JsonArray();
                for (ExploreItem item : root.topItems)
                {
                    categories.add(item.tagName);
                }
                for (ExploreItem item : root.deviceItem.groups)
                {
                    categories.add(item.tagName);
                }
                JsonObject advancedProperties = new JsonObject();
                advancedProperties.add("exploreCategory", categories);
                metadata.put("advancedProperties", advancedProperties.toString());
                metadata.put("source", "Explore");
                AnalyticsTracker2.trackScreen(context, UIEventScreen.ExploreCategory, metadata);
            }

            // Paints the loaded data and then starts a prefetch thread, replacing the reference
            // held in prefetchThread.
            reloadCategories();
            startPrefetch();
        }
    }
}
