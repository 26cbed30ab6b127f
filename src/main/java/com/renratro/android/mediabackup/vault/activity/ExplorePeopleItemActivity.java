/*
 * Shows the media tagged with one person's face, read from a static persona that callers must set
 * before launch; onCreate throws if it is still null. A nested fragment lists that persona's media
 * under a header row showing the cover face, and tapping an item opens a swipe viewer that gets
 * its data through static fields. Selecting items reveals a bottom bar whose remove action asks
 * for confirmation and then runs a background task that drops the person tags, refreshes the list
 * and finishes the screen once the persona has no media left. The toolbar title and menu let the
 * user name an unnamed person, and pressing back while the name is null prompts for one first.
 * onDestroy restores the previously current tab and clears the static persona unless a
 * configuration change is under way.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.mediabackup.vault.model.Face;
import com.renratro.android.mediabackup.vault.model.Persona;
import com.renratro.android.mediabackup.vault.service.FaceTaggingDataService;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.mediabackup.vault.ui.sync.SyncItemSwipeViewerActivity;
import com.renratro.android.mediabackup.vault.ui.views.MultiSelectBottomView;
import com.renratro.android.obfuscated.DeleteMediaTask;
import com.renratro.android.obfuscated.PersonaNameDialog;
import com.renratro.android.obfuscated.ExploreSettings;
import com.renratro.android.obfuscated.FaceRepository;
import com.renratro.android.obfuscated.GalleryController;
import com.renratro.android.obfuscated.ItemHolderCallbacks;
import com.renratro.android.obfuscated.MediaFragment;
import com.renratro.android.obfuscated.MediaTypeFlags;
import com.renratro.android.obfuscated.NameEditCallback;
import com.renratro.android.obfuscated.ProfileImageView;
import com.renratro.android.obfuscated.SelectableAdapter;
import com.renratro.android.obfuscated.TaskUtils;
import com.renratro.android.obfuscated.NameFormatter;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class ExplorePeopleItemActivity extends AbstractMediaFragmentActivity {

    /**
     * Static so the nested fragment, its header and the swipe viewer can read it without a
     * reference to the activity. It must be set through setCurrentPersona before the activity is
     * created, and onDestroy clears it unless the activity is being recreated for a configuration
     * change.
     */
    public static Persona currentPersona;

    /**
     * Assigned in setupRightTitle; onResume and the selection callbacks use it directly after
     * that.
     */
    public MultiSelectBottomView multiSelectView2;
    /**
     * Kept so showEditNameDialog can replace it and onDestroy can dismiss it.
     */
    public PersonaNameDialog editNameDialog;
    /**
     * Latest removal task; removeTags cancels a running one before starting the next, and
     * onDestroy cancels it.
     */
    public RemoveTagTask removeTagTask;

    /**
     * Static hook called from RemoveTagTask.onPostExecute once tags are removed; it only forwards
     * to showRemoveTagConfirmation.
     */
    public static void refreshAfterRemove(ExplorePeopleItemActivity explorePeopleItemActivity) {
        explorePeopleItemActivity.showRemoveTagConfirmation();
    }

    public static Persona getCurrentPersona() {
        return currentPersona;
    }

    /**
     * Builds and shows the bottom sheet that confirms tag removal for the given files. Both texts
     * pick their plural form from mediaFiles.size(), for example 1 file picks the singular form
     * and 3 the plural. The count only chooses the form and is not passed as a format argument.
     */
    public final void showRemoveTagDialog(List<MediaFile> mediaFiles) {
        // The same attribute map is used for the view-shown event and, on confirm, for the remove
        // action event.
        HashMap<String, String> analyticsEventAttributes = new HashMap<>(1);
        analyticsEventAttributes.put("source", UIEventScreen.FamilyAndFriends.toString());
        AnalyticsTracker2.logViewShown(getApplicationContext(), UIView.RemoveTag, UIEventScreen.PersonLandingPage, analyticsEventAttributes);
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_remove_tag, null, false);

        TextView removeTagDesc = contentView.findViewById(com.renratro.android.mediabackup.vault.R.id.removeTagDesc);
        removeTagDesc.setText(getString(
                com.renratro.android.mediabackup.vault.R.string.dialog_remove_tag_description,
                getResources().getQuantityString(R.plurals.num_of_items_remove_tag_description, mediaFiles.size())
        ));

        TextView removeTagBtn = contentView.findViewById(com.renratro.android.mediabackup.vault.R.id.removeTagBtn);
        removeTagBtn.setText(getString(
                com.renratro.android.mediabackup.vault.R.string.dialog_remove_tag_confirm,
                getResources().getQuantityString(R.plurals.numOfItemTobeRemoved, mediaFiles.size())
        ));
        // The sheet is dismissed before removal starts. removeTags only queues an AsyncTask, so
        // the analytics event is logged right after queuing, not after the tags are gone.
        removeTagBtn.setOnClickListener(view -> {
            dialog.dismiss();
            removeTags(mediaFiles);
            AnalyticsTracker2.trackMediaAction(getApplicationContext(), UIEventAction.Remove, UIEventScreen.PersonLandingPage, mediaFiles, analyticsEventAttributes);
        });

        TextView cancelBtn = contentView.findViewById(com.renratro.android.mediabackup.vault.R.id.cancelRemoveTagBtn);
        cancelBtn.setOnClickListener(v -> dialog.dismiss());

        dialog.setContentView(contentView);
        dialog.show();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_explore_people_item;
    }

    @Override
    public int getFragmentContainerId() {
        return com.renratro.android.mediabackup.vault.R.id.activity_explore_item_frame;
    }

    /**
     * Returns 0; the people menu is inflated directly in onCreateOptionsMenu instead.
     */
    @Override
    public int getMenuRes() {
        return 0;
    }

    @Override
    public void setCancelTitle() {
        //do nothing
    }

    @Override
    public MediaFragment createSelectionController() {
        return PersonMediaFragment.create();
    }

    /**
     * Falls back to the add-name string when the display name is null or empty; otherwise the name
     * is passed through NameFormatter.
     */
    @Override
    public String getTitleText() {
        return TextUtils.isEmpty(getCurrentPersona().displayName) ? getString(com.renratro.android.mediabackup.vault.R.string.add_name) :
                NameFormatter.format(getCurrentPersona().displayName);
    }

    /**
     * Makes the toolbar the support action bar with its built-in title hidden, so only
     * toolbarTitle shows text; requireNonNull throws if no action bar results. It also wires the
     * multi-select bar and the tap-to-name title.
     */
    @Override
    public void setupRightTitle() {
        super.setupRightTitle();

        toolbar.setPopupTheme(R.style.OverflowMenu);

        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);

        multiSelectView2 = findViewById(com.renratro.android.mediabackup.vault.R.id.activity_multi_select_view);
        multiSelectView2.setRemoveText(com.renratro.android.mediabackup.vault.R.string.remove_tag);
        // The bar's remove action hands the selected files to showRemoveTagDialog.
        multiSelectView2.setup(this::showRemoveTagDialog);
        multiSelectView2.setScreen(UIEventScreen.PersonLandingPage);

        // A title tap opens the name editor only while canEditName holds, that is, the person has
        // no name and no selection is active.
        toolbarTitle.setOnClickListener(view -> {
            if (!canEditName()) {
                return;
            }

            AnalyticsTracker2.trackClick(this, UIView.AddNameTitleBar, UIEventScreen.PersonLandingPage);
            showEditNameDialog(false, UIView.AddNameTitleBar, new NameEditCallback(this));
        });
    }

    /**
     * Centers the title and shows the edit icon only while the name can be edited. Invalidating
     * the menu reruns onPrepareOptionsMenu, so the add/change name label follows the current name.
     */
    @Override
    public void updateToolbar() {
        super.updateToolbar();
        ((Toolbar.LayoutParams) toolbarTitle.getLayoutParams()).gravity = Gravity.CENTER;
        toolbarTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
            canEditName() ? getDrawable(R.drawable.ic_editname) : null, null);
        supportInvalidateOptionsMenu();
    }

    /**
     * Back first closes an active selection. Otherwise, if the persona's name is null (an empty
     * string does not count), the name dialog opens in before-you-go mode and either answer
     * finishes the activity; in every other case normal back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (selectionController.closeSelection()) {
            return;
        }

        if (currentPersona != null && currentPersona.displayName == null) {
            showEditNameDialog(true, UIView.BackButton, new PersonaNameDialog.Listener() {
                @Override
                public void onMaybeLater() {
                    finish();
                }

                @Override
                public void onDone() {
                    updateToolbar();
                    finish();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Checked before super.onCreate so a missing persona fails before any layout or fragment
        // is set up.
        if (currentPersona == null) {
            throw new IllegalStateException("call ExploreItemActivity.setExploreItem first!");
        }

        super.onCreate(savedInstanceState);

        // Screen event attributes: the persona's tag name as exploreType, the source extra or
        // "Explore" when absent, and advancedProperties as serialized JSON such as
        // {"exploreCategory":["<tagName>"]}.
        HashMap<String, String> eventAttributes = new HashMap<>(2);

        eventAttributes.put("exploreType", getCurrentPersona().tagName);
        String extra = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.Source");
        eventAttributes.put("source", extra == null ? "Explore" : extra);
        JsonObject advancedProperties = new JsonObject();
        JsonArray exploreCategory = new JsonArray();
        exploreCategory.add(getCurrentPersona().tagName);
        advancedProperties.add("exploreCategory", exploreCategory);
        eventAttributes.put("advancedProperties", advancedProperties.toString());

        AnalyticsTracker2.trackScreen(ExplorePeopleItemActivity.this, UIEventScreen.PersonLandingPage, eventAttributes);

        // Saves the current tab so onDestroy can put it back, then marks FamilyAndFriends as
        // current while this screen is open.
        previousTab = (String) UISetting.CurrentTab.getValue(this);
        UISetting.CurrentTab.setValue(this, UIEventScreen.FamilyAndFriends.toString());
    }

    /**
     * Tab value saved in onCreate and written back in onDestroy.
     */
    public String previousTab;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_people_details, menu);

        MenuCompat.setGroupDividerEnabled(menu, true);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Teardown order: dismiss the name dialog, run the base teardown, clear the persona unless
     * recreating, restore the tab, then handle the removal task and queue the face-tag upload.
     */
    @Override
    public void onDestroy() {
        // Dismissed while the fragment manager is still there; the state is saved by now.
        if (editNameDialog != null) {
            editNameDialog.dismissAllowingStateLoss();
            editNameDialog = null;
        }
        super.onDestroy();

        // Clearing the static field here means a second instance of this screen still alive at the
        // same time would lose its persona as well; the screen recreated by a configuration change
        // keeps it.
        if (!isChangingConfigurations()) {
            setCurrentPersona(null);
        }
        UISetting.CurrentTab.setValue(this, previousTab);

        // The removal task goes to TaskUtils.cancel before the pending face-tag changes are queued
        // for sending.
        TaskUtils.cancel(removeTagTask);
        FaceTaggingDataService.enqueueSendChanges();
    }

    /**
     * Add name opens the name dialog; its analytics view is AddNameMenu when the name is null or
     * empty and ChangeNameMenu otherwise, and Done refreshes the toolbar while Maybe later does
     * nothing. Select photos calls toggleSelectAll.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == com.renratro.android.mediabackup.vault.R.id.people_items_add_name) {
            boolean isFirstAddName = TextUtils.isEmpty(getCurrentPersona().displayName);
            AnalyticsTracker2.trackClick(this, isFirstAddName ? UIView.AddNameMenu : UIView.ChangeNameMenu, UIEventScreen.PersonLandingPage);
            showEditNameDialog(false, isFirstAddName ? UIView.AddNameMenu : UIView.ChangeNameMenu,
                    new PersonaNameDialog.Listener() {
                        @Override
                        public void onMaybeLater() {}

                        @Override
                        public void onDone() {
                            updateToolbar();
                        }
                    });
        } else if (itemId == com.renratro.android.mediabackup.vault.R.id.people_items_select_photos) {
            AnalyticsTracker2.trackClick(this, UIView.SelectPhotos, UIEventScreen.PersonLandingPage);
            toggleSelectAll();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The edit group is hidden during selection mode. When shown, its name item reads add name if
     * the name is null and change name otherwise, so an empty name reads change name here.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem editMenu = menu.findItem(com.renratro.android.mediabackup.vault.R.id.people_items_edit);
        boolean editEnabled = !selectionController.getAdapter().isSelectionMode();
        editMenu.setVisible(editEnabled);

        if (editEnabled) {
            MenuItem menuItem = menu.findItem(com.renratro.android.mediabackup.vault.R.id.people_items_add_name);
            menuItem.setTitle(getString(getCurrentPersona().displayName == null ?
                    com.renratro.android.mediabackup.vault.R.string.add_name :
                    com.renratro.android.mediabackup.vault.R.string.change_name));
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * finish does not return, so when the persona has no media left the share flag reset and
     * adapter refresh still run before the activity closes.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!getCurrentPersona().hasMediaFiles()) {
            finish();
        }

        if (multiSelectView2.getShareActive()) {
            multiSelectView2.setShareActive(false);
        }

        selectionController.getAdapter().refresh();
    }

    /**
     * Finishes whenever ExploreSettings reports enabled at start.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (ExploreSettings.getInstance().getEnabled()) {
            finish();
        }
    }

    /**
     * True only for an unnamed person (null or empty) outside selection mode; a null adapter
     * counts as not selecting.
     */
    public final boolean canEditName() {
        GalleryController adapter = selectionController.getAdapter();
        return TextUtils.isEmpty(getCurrentPersona().displayName)
                && (adapter == null || !adapter.isSelectionMode()); // check to see if we are in selection mode or not
    }

    /**
     * Shows the remove-confirmed message, and its callback finishes the activity when the static
     * persona has no media left.
     */
    public final void showRemoveTagConfirmation() {
        DeleteMediaTask.showMessage(this,
            com.renratro.android.mediabackup.vault.R.string.multi_select_remove_tag_confirmed,
            null,
            () -> {
                if (!currentPersona.hasMediaFiles()) {
                    finish();
                }
            });
    }

    public static void setCurrentPersona(Persona persona) {
        currentPersona = persona;
    }

    /**
     * Besides syncing the bar with the selected files, the title shows the count, for example 0
     * gives the nothing-selected text and 3 gives the plural string formatted with 3. The edit
     * icon is removed while selecting.
     */
    @Override
    public void onItemsUpdated(int selectedCount, int position) {
        super.onItemsUpdated(selectedCount, position);
        multiSelectView2.setSelectedFiles(this, selectionController.getAdapter().getSelectedFiles());
        if (selectedCount == 0) {
            toolbarTitle.setText(getString(com.renratro.android.mediabackup.vault.R.string.multi_select_nothing_text));
        } else {
            toolbarTitle.setText(getResources().getQuantityString(R.plurals.numOfItemSelected, selectedCount, selectedCount));
        }
        toolbarTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * Empties the bar's file list and hides it.
     */
    @Override
    public void exitSelectionMode() {
        super.exitSelectionMode();
        multiSelectView2.setSelectedFiles(this, null);
        multiSelectView2.setVisibility(View.GONE);
    }

    /**
     * Starts the bar with no files and shows it; onItemsUpdated fills it as items are picked.
     */
    @Override
    public void onSelectionStarted(boolean selectAll) {
        super.onSelectionStarted(selectAll);
        multiSelectView2.setSelectedFiles(this, null);
        multiSelectView2.setVisibility(View.VISIBLE);
    }

    /**
     * Drops the reference to any earlier dialog without dismissing it, then builds a new one for
     * the current persona and shows it under the tag "add-name". backFromEditNameScreen becomes
     * the dialog's before-you-go flag.
     */
    public final void showEditNameDialog(boolean backFromEditNameScreen, UIView source, PersonaNameDialog.Listener nameSetListener) {
        if (editNameDialog != null) {
            editNameDialog = null;
        }

        editNameDialog = new PersonaNameDialog(UIView.EditName, UIEventScreen.PersonLandingPage, source, getCurrentPersona(), nameSetListener);
        editNameDialog.setBeforeYouGo(backFromEditNameScreen);
        editNameDialog.show(getSupportFragmentManager(), "add-name");
    }

    /**
     * Keeps at most one removal in flight by cancelling the earlier task before starting a new
     * one.
     */
    public final void removeTags(List<MediaFile> mediaFiles) {
        if (removeTagTask != null) {
            removeTagTask.cancel(true);
        }

        removeTagTask = new RemoveTagTask();
        removeTagTask.execute(mediaFiles);
    }

    /**
     * Removes the person tag from the given files on a background thread, then refreshes the
     * screen on the main thread.
     */
    public class RemoveTagTask extends AsyncTask<List<MediaFile>, Void, List<Face>> {

        /**
         * Captured when the task is built, so it keeps the persona it started with even if the
         * static field changes or is cleared meanwhile.
         */
        private final Persona persona = getCurrentPersona();

        @Override
        public List<Face> doInBackground(List<MediaFile>... params) {
            // Only the first list argument is used: tags go from the repository, then faces from
            // the in-memory persona, then changes are queued for upload. It returns null, so
            // onPostExecute receives null.
            List<MediaFile> photos = params[0];
            FaceRepository.getInstance().removePersonTags(persona.peopleId, photos);
            persona.removeFaces(photos);
            FaceTaggingDataService.enqueueSendChanges();
            return null;
        }

        /**
         * Refreshes the list so removed files drop out, calls toggleSelectAll, then shows the
         * confirmation that may finish the activity.
         */
        @Override
        public void onPostExecute(List<Face> faces) {
            super.onPostExecute(faces);
            selectionController.getAdapter().refresh();
            ExplorePeopleItemActivity.this.toggleSelectAll();
            refreshAfterRemove(ExplorePeopleItemActivity.this);
        }
    }

    /**
     * Media grid for the persona, with a profile header added in front of the files.
     */
    public static class PersonMediaFragment extends MediaFragment {

        public ProfileImageView profileImageView;

        public static PersonMediaFragment create() {
            return newInstance();
        }

        /**
         * Arguments ask for both media types, selection with restricted multi-select, no media
         * options and no server fetch, and name the toolbar as the app bar; the Bundle is sized
         * for these seven entries.
         */
        public static PersonMediaFragment newInstance() {
            PersonMediaFragment fragment = new PersonMediaFragment();
            Bundle arguments = new Bundle(7);
            arguments.putInt("com.renratro.android.mediabackup.vault.fragment.extra.MediaType", MediaTypeFlags.of(true, true));
            arguments.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaOptions", false);
            arguments.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaSelection", true);
            arguments.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.RestrictMultiSelect", true);
            arguments.putSerializable("com.renratro.android.mediabackup.vault.fragment.extra.UiScreen", UIEventScreen.ExploreCategory);
            arguments.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.FetchChangesFromServer", false);
            arguments.putInt("com.renratro.android.mediabackup.vault.fragment.extra.AppBarLayoutId",
                    com.renratro.android.mediabackup.vault.R.id.activity_explore_item_toolbar);
            fragment.setArguments(arguments);
            return fragment;
        }

        /**
         * Header row that shows the persona's cover face through the shared ProfileImageView.
         */
        public static class ProfileHeaderAdapter implements ItemHolderCallbacks<RecyclerView.ViewHolder> {
            public ProfileImageView profileImage;

            public ProfileHeaderAdapter(Context context, ProfileImageView profileImage) {
                this.profileImage = profileImage;
            }

            @Override
            public int getLayoutId() {
                return R.layout.fragment_explore_profile;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(View itemLayout, GalleryController selectionController) {
                return new RecyclerView.ViewHolder(itemLayout) {};
            }

            /**
             * Looks up the face matching the cover photo id on each bind; if none matches, the
             * image view is left as it was.
             */
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int index, GalleryController selectionController) {
                ImageView profileView = holder.itemView.findViewById(com.renratro.android.mediabackup.vault.R.id.fragment_explore_profile_image);
                Face face = getCurrentPersona().getFace(getCurrentPersona().coverPhotoId);
                if (face != null) {
                    profileImage.display(face, profileView);
                }
            }

            /**
             * Returns null because the header row stands for no media file.
             */
            @Nullable
            @Override
            public MediaFile getMediaFile() {
                return null;
            }
        }

        /**
         * Creates the profile image view and sizes it before the header is added. requireNonNull
         * throws with the given message if the persona's media list is null, so the header is
         * never added in that case.
         */
        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            profileImageView = new ProfileImageView(this.getContext());
            updateProfileImageSize();
            Objects.requireNonNull(
                    getCurrentPersona().getMediaFiles(),
                    "mExploreItem.fileIds shouldn't be null");
            getAdapter().addHeader(new ProfileHeaderAdapter(getContext(), profileImageView));

            return view;
        }

        /**
         * Resizes the profile image and rebinds position 0, the header, so it is redrawn at the
         * new screen width.
         */
        @Override
        public void onConfigurationChanged(@NonNull Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            updateProfileImageSize();

            if (getAdapter() != null) {
                SelectableAdapter adapter = getAdapter();
                if (adapter.getItemCount() > 0) {
                    adapter.notifyItemChanged(0);
                }
            }
        }

        /**
         * Releases the profile image view created in onCreateView.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            profileImageView.release();
        }

        /**
         * Width is the full display width and height is tagging_profile_min_height truncated to
         * int; does nothing before onCreateView has created the view.
         */
        public final void updateProfileImageSize() {
            Resources res = getResources();
            if (profileImageView != null) {
                profileImageView.setSize(res.getDisplayMetrics().widthPixels,
                        (int) res.getDimension(R.dimen.tagging_profile_min_height));
                profileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        /**
         * Ungrouped adapter whose files come from the current persona, so refresh reflects tag
         * removals applied to it.
         */
        @Override
        public SelectableAdapter createAdapter() {
            return new SelectableAdapter(getActivity(), recyclerView, mediaTypes) {
                @Override
                public boolean isGroupingEnabled() {
                    return false;
                }

                @NonNull
                @Override
                public List<MediaFile> loadMediaFiles(@NonNull Context context) {
                    return getCurrentPersona().getMediaFiles();
                }

                @Override
                public void onFilesAppended(List<MediaFile> filesAppendedToAdapter) {
                    super.onFilesAppended(filesAppendedToAdapter);
                }

                // The viewer receives the list and persona through its static fields, set before
                // the activity starts; the index goes in an extra, and the other extras allow
                // share and remove and hide download, edit and the count.
                @Override
                public void openViewer(List<MediaFile> syncItems, int index) {
                    Intent intent = new Intent(activity, SyncItemSwipeViewerActivity.class);
                    SyncItemSwipeViewerActivity.mediaFiles = syncItems;
                    SyncItemSwipeViewerActivity.persona = getCurrentPersona();

                    intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.CurrentItem", index);
                    intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayDownloadButton", false);
                    intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayShareButton", true);
                    intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayRemoveItemButton", true);
                    intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayEditButton", false);
                    intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.ShowCount", false);
                    intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.RemoveItemsDeletedFromDeviceFromUI", false);
                    activity.startActivity(intent);
                }
            };
        }
    }
}
