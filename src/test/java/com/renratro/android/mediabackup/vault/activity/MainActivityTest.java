package com.renratro.android.mediabackup.vault.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.AppStart;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.mediabackup.vault.model.SearchTag;
import com.renratro.android.mediabackup.vault.service.PreFetchExploreDataService;
import com.renratro.android.mediabackup.vault.ui.views.ExploreTabLayout;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.ExploreSettings;
import com.renratro.android.obfuscated.SearchExploreFragment;
import com.renratro.android.obfuscated.SelectableAdapter;
import com.renratro.android.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * F3: once an album view has closed, the explore tab goes back to its albums when it opens and clears the request,
 * so the explore item screens opened afterwards stay open; an explore item's screen keeps its item when a turn of the
 * phone recreates it. F1 and F2: with no album, the explore tab still offers
 * its search over the account's tags, and a tag opens its results.
 * D1: the gallery's cells fade in as a sync adds them, and a sync updating a cell meanwhile leaves the fade to the
 * grid. D5: photos picked in the gallery can be shared together, and a tap on a picked one leaves it out again.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void startServer() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void exploreTabTakesUpTheClosedAlbumViewsRequest() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CloudAccount.signIn(context);
        MainActivity activity = (MainActivity) AppStart.launch();
        ExploreSettings.getInstance().setEnabled(true);

        TabLayout tabs = activity.findViewById(R.id.activity_main_tab_layout);
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();

        assertFalse(ExploreSettings.getInstance().getEnabled());
        ExploreTabLayout exploreTabs = activity.findViewById(R.id.fragment_explore_tab_layout);
        assertEquals(ExploreTabLayout.ExploreTab.Albums, exploreTabs.getCurrentExploreTab());
    }

    @Test
    public void exploreItemKeepsItsItemThroughATurnOfThePhone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CloudAccount.signIn(context);
        MediaFile dog = CloudAccount.uploadedPhoto(context, "dog.jpg", "dog");
        ExploreItem item = new ExploreItem();
        item.tagName = "dog";
        item.displayName = "Dogs";
        item.fileIds = Collections.singletonList(dog.fileId);
        AppUtils.openExploreItem(context, item, "Explore");
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        ExploreItemActivity activity = Robolectric.buildActivity(ExploreItemActivity.class, started).setup().recreate().get();
        TextView title = activity.findViewById(R.id.activity_main_toolbar_title);
        assertEquals("Dogs", title.getText().toString());
    }

    /** Opens the explore tab of an account with a photo tagged "dog" and picks the first tag offered. */
    private static MainActivity searchByTheFirstTag() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CloudAccount.signIn(context);
        CloudAccount.uploadedPhoto(context, "dog.jpg", "dog");
        // the explore job has fetched the server's tags
        Robolectric.buildService(PreFetchExploreDataService.class).create().get()
                .onHandleWork(new Intent(context, PreFetchExploreDataService.class));
        MainActivity activity = (MainActivity) AppStart.launch();

        TabLayout tabs = activity.findViewById(R.id.activity_main_tab_layout);
        tabs.getTabAt(1).select();
        CloudAccount.until(() -> activity.searchBar.getVisibility() == View.VISIBLE);

        RecyclerView tags = activity.findViewById(R.id.rv_search_tags);
        CloudAccount.until(() -> tags.getChildCount() > 0 && tags.getChildAt(0).getTag() instanceof SearchTag);
        tags.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static SearchExploreFragment searchResults(MainActivity activity) {
        return (SearchExploreFragment) activity.exploreFragment.getChildFragmentManager()
                .findFragmentById(R.id.explore_search_results);
    }

    @Test
    public void exploreSearchOffersTheTagsWithoutAnAlbum() throws Exception {
        MainActivity activity = searchByTheFirstTag();
        assertEquals("dog ", searchResults(activity).buildKeywordText().toString());
    }

    @Test
    public void exploreSearchClearedWhileItsTagsLoadCloses() throws Exception {
        MainActivity activity = searchByTheFirstTag();
        SearchExploreFragment results = searchResults(activity);
        CloudAccount.until(() -> results.searchStack.peek().getAllPhotos() != null);

        EditText field = activity.searchBar.findViewById(R.id.search_bar_field);
        field.append("b");
        // the tags for the typed text are read, but not yet handed to the screen, when the text is cleared
        results.tagsTask.get(5, TimeUnit.SECONDS);
        field.setText("");
        ShadowLooper.idleMainLooper();

        assertEquals("", field.getText().toString());
        assertNull(activity.exploreFragment.getChildFragmentManager().findFragmentById(R.id.explore_search_results));
    }

    @Test
    public void galleryLeavesTheFadeOfACellASyncUpdatesToTheGrid() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity activity = openGallery(context, "beach.jpg", "dune.jpg");
        SelectableAdapter adapter = activity.getGalleryFragment().getAdapter();
        RecyclerView grid = activity.getGalleryFragment().recyclerView;
        // frames come only as time passes, as on a phone, so the grid's item animator fades the new cell in
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));

        MediaFile cliff = CloudAccount.uploadedPhoto(context, "cliff.jpg");
        adapter.onItemsAdded(new ArrayList<>(Collections.singletonList(cliff)));
        for (int frame = 0; frame < 100 && !(alphaOf(grid, cliff) > 0f); frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        assertTrue(alphaOf(grid, cliff) < 1f);
        // the backup of the photo ends while its cell fades in
        adapter.onItemsUpdated(new ArrayList<>(Collections.singletonList(cliff)));
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }

        assertEquals(1f, alphaOf(grid, cliff), 0f);
        assertEquals(3, adapter.getAllMediaFiles().size());
    }

    @Test
    public void galleryPicksSeveralPhotosToShareAndATapLeavesOneOut() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity activity = openGallery(context, "beach.jpg", "dune.jpg");
        SelectableAdapter adapter = activity.getGalleryFragment().getAdapter();
        RecyclerView grid = activity.getGalleryFragment().recyclerView;
        MediaFile first = adapter.getAllMediaFiles().get(0);
        MediaFile second = adapter.getAllMediaFiles().get(1);

        activity.toolbarTitleRight.performClick();
        cellOf(grid, first).performClick();
        cellOf(grid, second).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, adapter.getSelectedCount());
        assertTrue(activity.multiSelectView.findViewById(R.id.bottom_sheet_dialog_multi_select_share).isEnabled());

        cellOf(grid, first).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList(second), adapter.getSelectedFiles());
    }

    /** Starts the app on the gallery of an account holding the photos, once it lists them. */
    private static MainActivity openGallery(Context context, String... photos) throws Exception {
        CloudAccount.signIn(context);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
        for (String photo : photos) {
            CloudAccount.uploadedPhoto(context, photo);
        }
        MainActivity activity = (MainActivity) AppStart.launch();
        CloudAccount.until(() -> activity.getGalleryFragment().getAdapter().getAllMediaFiles().size() == photos.length);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    private static View cellOf(RecyclerView grid, MediaFile file) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (file.equals(grid.getChildAt(i).getTag())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    private static float alphaOf(RecyclerView grid, MediaFile file) {
        View cell = cellOf(grid, file);
        return cell == null ? 0f : cell.getAlpha();
    }
}
