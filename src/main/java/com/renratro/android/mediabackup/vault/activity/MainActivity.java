/*
 * Hosts the three tab fragments and the shared toolbar, and passes the gallery's selection state
 * on to the toolbar and the multi-select bar. onCreate finds or makes the fragments, wires the
 * toolbar, camera and backup-progress helpers, opens the start tab and starts sync. showTab is the
 * only path that switches tabs, and it keeps currentTab and UISetting.CurrentTab in step. The
 * MultiSelectListener callbacks switch the toolbar between the title with tabs and the selection
 * count with its cancel button. New intents are checked for the camera command and the
 * document-backup campaign both on creation and in onNewIntent.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.RotateDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.manager.BackupProgressUiManager;
import com.renratro.android.mediabackup.vault.mixpanel.MixpanelNotification;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.mediabackup.vault.ui.views.MultiSelectView;
import com.renratro.android.obfuscated.AccountFragment;
import com.renratro.android.obfuscated.CameraLauncher;
import com.renratro.android.obfuscated.DocumentBackupDialog;
import com.renratro.android.obfuscated.ExploreFragment;
import com.renratro.android.obfuscated.ExploreManager;
import com.renratro.android.obfuscated.ExploreSettings;
import com.renratro.android.obfuscated.FeatureFlags;
import com.renratro.android.obfuscated.MediaGalleryFragment;
import com.renratro.android.obfuscated.MultiSelectListener;
import com.renratro.android.obfuscated.PermissionChecker;
import com.renratro.android.obfuscated.SelectableAdapter;
import com.renratro.android.obfuscated.SyncNotifier;
import com.google.android.material.tabs.TabLayout;

/**
 * The main screen once the account is set up: a Gallery, an Explore and an Account tab under one
 * toolbar. The toolbar carries the backup progress icon; in the gallery it also turns into the
 * selection bar while items are selected.
 *
 * The screen is also where the camera shortcut lands: a VIEW intent with the launch-camera
 * command opens the camera at once.
 */
public class MainActivity extends AppCompatActivity implements MultiSelectListener {

    public final Logger logger = LoggerFactory.getLogger(MainActivity.class);

    /**
     * The tabs in their order on screen, by the UIEventScreen name the app keeps in
     * UISetting.CurrentTab.
     */
    public static final UIEventScreen[] TABS = {UIEventScreen.Gallery, UIEventScreen.ExploreCategory, UIEventScreen.Account};

    /**
     * The only request code CameraLauncher.onCameraResult handles.
     */
    public static final int CAMERA_REQUEST_CODE = 85;
    /**
     * A different value from CAMERA_REQUEST_CODE, so the two kinds of result are never confused.
     */
    public static final int STORAGE_PERMISSION_REQUEST_CODE = 1;
    /**
     * The key under which onSaveInstanceState keeps the open tab for a restart.
     */
    private static final String STATE_CURRENT_TAB = "com.renratro.android.mediabackup.vault.activity.state.CurrentTab";

    public BackupProgressUiManager backupProgressUiManager;
    public CameraLauncher cameraLauncher;

    public TabLayout tabLayout;
    public TextView toolbarTitle;
    public TextView toolbarTitleRight;
    public ImageButton multiSelectCancelButton;
    public MultiSelectView multiSelectView;
    public View searchBar;
    public EditText searchField;

    public MediaGalleryFragment galleryFragment;
    public ExploreFragment exploreFragment;
    public AccountFragment accountFragment;
    /**
     * Set only by showTab, which onCreate always calls, so later callbacks always see a value.
     */
    public UIEventScreen currentTab;

    /**
     * Whether the Explore tab has anything to search; ExploreFragment reports it.
     */
    public boolean exploreContentAvailable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbarTitle = findViewById(R.id.activity_main_toolbar_title);
        toolbarTitleRight = findViewById(R.id.activity_main_toolbar_title_right);
        multiSelectCancelButton = findViewById(R.id.activity_main_multiselect_cancel_button);
        findViewById(R.id.toolbar_back_button).setVisibility(View.GONE);
        searchBar = findViewById(R.id.activity_main_search_bar);
        searchField = findViewById(R.id.search_bar_field);

        // The right toolbar text toggles: Select enters selection mode, and while selecting, its
        // cancel text clears the selection. Without a gallery adapter yet, a tap does nothing.
        toolbarTitleRight.setOnClickListener(v -> {
            SelectableAdapter adapter = getGalleryAdapter();
            if (adapter == null) {
                return;
            }
            if (adapter.isSelectionMode()) {
                adapter.clearSelection();
            } else {
                adapter.enterSelectionMode();
            }
        });
        multiSelectCancelButton.setOnClickListener(v -> {
            SelectableAdapter adapter = getGalleryAdapter();
            if (adapter != null) {
                adapter.clearSelection();
            }
        });

        multiSelectView = findViewById(R.id.activity_main_multi_select_view);
        // Set up with no files; the bar is only filled when a selection starts.
        multiSelectView.setup(this, null);
        // The bar closes itself once a delete or download is done, which ends the selection.
        multiSelectView.setOnCloseListener(() -> {
            SelectableAdapter adapter = getGalleryAdapter();
            if (adapter != null) {
                adapter.clearSelection();
            }
        });
        multiSelectView.setVisibility(View.GONE);

        // Fragments come back by tag after a restart, so the tabs keep their state. The Explore
        // fragment needs the search bar before it builds its view.
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The tags are each tab's UIEventScreen name, the same ones showTab uses when it adds the
        // fragments.
        galleryFragment = (MediaGalleryFragment) fragmentManager.findFragmentByTag(UIEventScreen.Gallery.toString());
        exploreFragment = (ExploreFragment) fragmentManager.findFragmentByTag(UIEventScreen.ExploreCategory.toString());
        accountFragment = (AccountFragment) fragmentManager.findFragmentByTag(UIEventScreen.Account.toString());
        if (exploreFragment != null) {
            exploreFragment.setSearchContainer(searchBar);
        }

        prepareProgressSpinner();
        backupProgressUiManager = new BackupProgressUiManager();
        backupProgressUiManager.bindActivity(this);
        backupProgressUiManager.restoreState();

        cameraLauncher = new CameraLauncher(this, UIEventScreen.Gallery);
        // The account is set up here: the camera notification is offered, once.
        cameraLauncher.showCameraNotification();

        // CallFilterApi is set on the first opening after sign-in: the gallery then asks the server
        // for the account's files and the first backup starts at once.
        boolean callFilterApi = getIntent().getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.CallFilterApi", false);

        tabLayout = findViewById(R.id.activity_main_tab_layout);
        // The tabs are added in the order of TABS, which indexOfTab relies on to turn a tab into a
        // TabLayout position.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.main_tab_gallery).setTag(UIEventScreen.Gallery));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.main_tab_explore).setTag(UIEventScreen.ExploreCategory));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.main_tab_account).setTag(UIEventScreen.Account));

        // The app opens on the gallery; a restart returns to the tab that was open.
        UIEventScreen startTab = UIEventScreen.Gallery;
        // A saved state without a tab, as on first creation, leaves the start tab on the gallery.
        if (savedInstanceState != null && savedInstanceState.getSerializable(STATE_CURRENT_TAB) != null) {
            startTab = (UIEventScreen) savedInstanceState.getSerializable(STATE_CURRENT_TAB);
        }
        showTab(startTab, callFilterApi);
        // Selected before the listener is added, so this selection does not call showTab a second
        // time.
        tabLayout.getTabAt(indexOfTab(startTab)).select();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab switches made by the user never ask for the filter call; only the first
                // showTab can.
                showTab((UIEventScreen) tab.getTag(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        SyncNotifier.startSync(this, callFilterApi);

        if (!PermissionChecker.hasStoragePermission(this)) {
            // Nothing waits for the answer here; onRequestPermissionsResult reloads the gallery if
            // the permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST_CODE);
        }

        handleCameraIntent(getIntent());
        showDocumentBackupCampaign(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleCameraIntent(intent);
        showDocumentBackupCampaign(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Other screens claim CurrentTab while they are open; back here it is the open tab again.
        UISetting.CurrentTab.setValue(this, currentTab.toString());
        backupProgressUiManager.restoreState();
        backupProgressUiManager.updateProgressIcon();
        refreshExploreIfPending();
    }

    /**
     * A closed album view asks the explore tab to go back to its albums (ExploreSettings), and
     * until the tab has done so the explore item screens close as soon as they start. The tab
     * does it, and clears the request, once it is the open tab with its views made.
     */
    public final void refreshExploreIfPending() {
        // All four must hold: the Explore tab is open, its fragment exists, its view is built, and
        // the flag is set. This runs on resume and after each tab switch commits.
        if (currentTab == UIEventScreen.ExploreCategory && exploreFragment != null
                && exploreFragment.getView() != null && ExploreSettings.getInstance().getEnabled()) {
            exploreFragment.refreshExplore();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_CURRENT_TAB, currentTab);
    }

    @Override
    public void onDestroy() {
        backupProgressUiManager.cleanUp();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        cameraLauncher.onCameraResult(requestCode, resultCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // With the permission the device's own media can be listed, so the gallery loads again.
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE && PermissionChecker.hasStoragePermission(this)) {
            MediaGalleryFragment.refreshMedia(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes a selection, then returns from another tab to the gallery, and only
        // then leaves the app.
        SelectableAdapter adapter = getGalleryAdapter();
        // Example: on Account with no selection, back selects Gallery; pressed again on Gallery,
        // it leaves the app.
        if (adapter != null && adapter.isSelectionMode()) {
            adapter.clearSelection();
        } else if (currentTab != UIEventScreen.Gallery) {
            tabLayout.getTabAt(indexOfTab(UIEventScreen.Gallery)).select();
        } else {
            super.onBackPressed();
        }
    }

    public BackupProgressUiManager getBackupProgressUiManager() {
        return backupProgressUiManager;
    }

    public MediaGalleryFragment getGalleryFragment() {
        return galleryFragment;
    }

    /**
     * ExploreFragment reports whether it lists anything. The search bar is shown then, or while
     * the account has tags to search; there is nothing to search otherwise.
     */
    public void setExploreContentAvailable(boolean available) {
        exploreContentAvailable = available;
        updateSearchBar();
    }

    /**
     * True while the screen is in front and not closing; the backup dialog opens only then.
     */
    public boolean isActive() {
        // RESUMED is the highest lifecycle state, so this holds only between onResume and onPause.
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED) && !isFinishing();
    }

    public boolean isInSelectionMode() {
        SelectableAdapter adapter = getGalleryAdapter();
        return adapter != null && adapter.isSelectionMode();
    }

    /**
     * True while the Explore search is in use: its field has the focus or holds a query.
     */
    public boolean isInSearchMode() {
        // Focus alone or text alone is enough; an unfocused field that still holds a query counts
        // as searching.
        return currentTab == UIEventScreen.ExploreCategory && searchBar.getVisibility() == View.VISIBLE
                && searchField != null && (searchField.hasFocus() || searchField.length() > 0);
    }

    /**
     * True while the system bars are hidden, when nothing may sit over the content.
     */
    public boolean isInFullScreenMode() {
        // Masks the single fullscreen flag out of the decor view's flags; no other flag matters
        // here.
        return (getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
    }

    // MultiSelectListener: the gallery's selection

    @Override
    public void onSelectionStarted(boolean selectAll) {
        // While selecting, the right toolbar text becomes cancel, and the tabs and progress icon
        // give way to the count and the cancel button.
        toolbarTitleRight.setText(R.string.blurry_images_multiselect_cancel);
        multiSelectCancelButton.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.GONE);
        backupProgressUiManager.hideProgressIcon();
        SelectableAdapter adapter = getGalleryAdapter();
        // A missing adapter counts as 0 selected, which shows the nothing-selected text.
        showSelectedCount(adapter == null ? 0 : adapter.getSelectedCount());
        multiSelectView.setup(this, adapter == null ? null : adapter.getSelectedFiles());
        multiSelectView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemCountChanged(int count) {
        // Select is offered only when the gallery has something to select.
        if (currentTab == UIEventScreen.Gallery) {
            toolbarTitleRight.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onItemsUpdated(int selectedCount, int position) {
        SelectableAdapter adapter = getGalleryAdapter();
        // Updates that arrive outside selection mode are ignored, so the toolbar keeps its title.
        if (adapter == null || !adapter.isSelectionMode()) {
            return;
        }
        showSelectedCount(selectedCount);
        multiSelectView.setup(this, adapter.getSelectedFiles());
    }

    @Override
    public void exitSelectionMode() {
        toolbarTitleRight.setText(R.string.media_thumbnail_select);
        multiSelectCancelButton.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);
        // The bar is emptied as well as hidden, so it holds no files from the ended selection.
        multiSelectView.setup(this, null);
        multiSelectView.setVisibility(View.GONE);
        updateTitle();
        // The icon comes back only for a backup state that shows one.
        backupProgressUiManager.updateProgressIcon();
    }

    /**
     * Shows the tab's fragment and hides the others. Each fragment is made the first time its tab
     * opens and kept afterwards, so a tab keeps its scroll position and loaded data.
     */
    public final void showTab(UIEventScreen tab, boolean callFilterApi) {
        // A selection belongs to the gallery and does not survive leaving it.
        SelectableAdapter adapter = getGalleryAdapter();
        if (tab != UIEventScreen.Gallery && adapter != null && adapter.isSelectionMode()) {
            adapter.clearSelection();
        }

        // currentTab and the stored setting change before the transaction, so updateTitle,
        // updateSearchBar and refreshExploreIfPending all read the new tab.
        currentTab = tab;
        UISetting.CurrentTab.setValue(this, tab.toString());

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Only the tab being opened can get a new fragment; the others stay null until first
        // opened, and showOrHide skips them.
        if (tab == UIEventScreen.Gallery && galleryFragment == null) {
            // callFilterApi matters only here, when the gallery is made; a gallery that already
            // exists never sees it.
            galleryFragment = MediaGalleryFragment.newInstance(this, callFilterApi);
            transaction.add(R.id.activity_main_fragment_container, galleryFragment, tab.toString());
        } else if (tab == UIEventScreen.ExploreCategory && exploreFragment == null) {
            exploreFragment = new ExploreFragment();
            // The search bar is handed over before the fragment is added, as on restore in
            // onCreate.
            exploreFragment.setSearchContainer(searchBar);
            transaction.add(R.id.activity_main_fragment_container, exploreFragment, tab.toString());
        } else if (tab == UIEventScreen.Account && accountFragment == null) {
            accountFragment = new AccountFragment();
            transaction.add(R.id.activity_main_fragment_container, accountFragment, tab.toString());
        }
        showOrHide(transaction, galleryFragment, tab == UIEventScreen.Gallery);
        showOrHide(transaction, exploreFragment, tab == UIEventScreen.ExploreCategory);
        showOrHide(transaction, accountFragment, tab == UIEventScreen.Account);
        // The explore fragment's view exists only after the transaction runs, so the pending
        // refresh is checked on commit rather than now.
        transaction.runOnCommit(this::refreshExploreIfPending);
        transaction.commit();

        toolbarTitleRight.setText(R.string.media_thumbnail_select);
        SelectableAdapter galleryAdapter = getGalleryAdapter();
        // Select shows only on the gallery and only with at least one item; before the gallery
        // adapter exists it stays hidden until onItemCountChanged reports items.
        toolbarTitleRight.setVisibility(tab == UIEventScreen.Gallery && galleryAdapter != null
                && galleryAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        updateTitle();
        updateSearchBar();
    }

    public final void handleCameraIntent(Intent intent) {
        // The camera shortcut and the camera notification both arrive as this VIEW intent.
        Uri data = intent == null ? null : intent.getData();
        // All three must hold: a VIEW action, a data URI, and that URI equal to the camera command
        // string.
        if (data != null && Intent.ACTION_VIEW.equals(intent.getAction())
                && data.equals(Uri.parse(getString(R.string.cta_command_launch_camera)))) {
            logger.debug("Opening the camera from " + data);
            cameraLauncher.startWatchingPhotoFile(this, CAMERA_REQUEST_CODE);
            // Handled once: a restart must not open the camera again.
            intent.setData(null);
        }
    }

    /**
     * The document-backup campaign's dialog: offered once while the campaign is on, and each time
     * its push (the campaign the dialog names to the landing page) opens this screen.
     */
    public final void showDocumentBackupCampaign(Intent intent) {
        Bundle push = intent.getBundleExtra("com.renratro.android.mediabackup.vault.mixpanel.extra.Bundle");
        MixpanelNotification notification = push == null ? null : push.getParcelable("com.renratro.android.mediabackup.vault.mixpanel.extra.Notification");
        // Only the named campaign counts as its push; any other push falls through to the flag
        // check.
        boolean fromPush = notification != null && "UserResearchDocuments".equals(notification.campaignName);
        // Example: with the flag on and the dialog not yet shown, it opens; with the flag off, it
        // opens only from the push.
        if (fromPush || (FeatureFlags.getBooleanTweak(FeatureFlags.ENABLE_DOCUMENT_BACKUP_CAMPAIGN_KEY, false)
                && !(Boolean) UISetting.DocumentBackupCampaignPopShown.getValue(this))) {
            // Handled once: a restart must not show it again.
            intent.removeExtra("com.renratro.android.mediabackup.vault.mixpanel.extra.Bundle");
            new DocumentBackupDialog(this, fromPush).show();
        }
    }

    /**
     * BackupProgressUiManager tints and turns the spinner through a RotateDrawable. A spinner
     * whose layout gives it another drawable gets that drawable wrapped in one; the progress bar
     * then turns it by its level.
     */
    private void prepareProgressSpinner() {
        ProgressBar spinner = findViewById(R.id.progressbar_tooltip_spinner);
        // Building a RotateDrawable this way with these setters needs API 23, so older devices
        // keep the layout's own drawable.
        if (!(spinner.getIndeterminateDrawable() instanceof RotateDrawable) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RotateDrawable rotateDrawable = new RotateDrawable();
            rotateDrawable.setDrawable(spinner.getIndeterminateDrawable());
            rotateDrawable.setFromDegrees(0f);
            rotateDrawable.setPivotXRelative(true);
            // Relative pivots of 0.5 on both axes turn the drawable about its centre.
            rotateDrawable.setPivotX(0.5f);
            rotateDrawable.setPivotYRelative(true);
            rotateDrawable.setPivotY(0.5f);
            spinner.setIndeterminateDrawable(rotateDrawable);
        }
    }

    @Nullable
    private SelectableAdapter getGalleryAdapter() {
        // Null before the gallery fragment is made, for example after a restart on another tab;
        // callers treat that as no selection.
        return galleryFragment == null ? null : galleryFragment.getAdapter();
    }

    private void showSelectedCount(int selectedCount) {
        if (selectedCount == 0) {
            toolbarTitle.setText(R.string.multi_select_nothing_text);
        } else {
            // The count picks the plural form and is also the format argument.
            toolbarTitle.setText(getResources().getQuantityString(R.plurals.numOfItemSelected, selectedCount, selectedCount));
        }
    }

    private void updateTitle() {
        if (currentTab == UIEventScreen.Gallery) {
            toolbarTitle.setText(R.string.app_name_main_activity);
        } else {
            // Other tabs use their tab's label as the title.
            toolbarTitle.setText(tabLayout.getTabAt(indexOfTab(currentTab)).getText());
        }
    }

    private void updateSearchBar() {
        // The search covers the account's tags too, whichever list the Explore tab shows.
        boolean searchable = currentTab == UIEventScreen.ExploreCategory && (exploreContentAvailable
                || !ExploreManager.getInstance().getRoot().topItems.isEmpty()
                || ExploreManager.getInstance().getRoot().deviceItem.hasSubItems());
        // Outside the Explore tab the bar is always hidden.
        searchBar.setVisibility(searchable ? View.VISIBLE : View.GONE);
    }

    private static void showOrHide(FragmentTransaction transaction, @Nullable Fragment fragment, boolean show) {
        // Tabs not yet opened have no fragment and are skipped.
        if (fragment == null) {
            return;
        }
        if (show) {
            transaction.show(fragment);
        } else {
            transaction.hide(fragment);
        }
    }

    private static int indexOfTab(UIEventScreen tab) {
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i] == tab) {
                return i;
            }
        }
        // An unknown tab falls back to position 0, the gallery.
        return 0;
    }
}
