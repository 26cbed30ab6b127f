/*
 * Shows a full-screen, swipeable viewer over a static list of media files that callers fill in
 * before they start the activity. The inner pager adapter builds one fragment per list position.
 * One updateUi pass reads the current page's file and the launch intent's boolean extras to choose
 * the action buttons, the counter, the download snackbar and the backup badge, and it runs again
 * on page changes, system UI changes, resume, configuration changes and local broadcasts. Keep,
 * delete, throwback removal and face-tag removal all shrink the shared list through
 * removeCurrentItem, which finishes the activity once the list is empty. A main-thread Handler
 * drives both the delayed preloading of neighbouring pages and a three-second slideshow, and
 * onDestroy clears the static list and persona.
 */
package com.renratro.android.mediabackup.vault.ui.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.MediaInfoActivity;
import com.renratro.android.mediabackup.vault.activity.ThrowbackActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.model.Persona;
import com.renratro.android.mediabackup.vault.service.CloudDownloadService;
import com.renratro.android.mediabackup.vault.service.ExploreTagUpdateService;
import com.renratro.android.mediabackup.vault.service.FaceTaggingDataService;
import com.renratro.android.mediabackup.vault.service.JobSchedulerIds;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.mediabackup.vault.ui.views.CustomViewPager;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.ConnectivityUtils;
import com.renratro.android.obfuscated.DeleteMediaTask;
import com.renratro.android.obfuscated.MediaFileTags;
import com.renratro.android.obfuscated.FaceTagManager;
import com.renratro.android.obfuscated.FavoriteManager;
import com.renratro.android.obfuscated.FavoriteStore;
import com.renratro.android.obfuscated.FeatureFlags2;
import com.renratro.android.obfuscated.MediaDownloader;
import com.renratro.android.obfuscated.PhotoEditorLauncher;
import com.renratro.android.obfuscated.ServiceChecker;
import com.renratro.android.obfuscated.SyncItemViewerFragment;
import com.renratro.android.obfuscated.SyncNotifier;
import com.renratro.android.obfuscated.SyncStatusManager;
import com.renratro.android.obfuscated.ThrowbackParams;
import com.renratro.android.obfuscated.TooltipFactory;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.img.android.pesdk.backend.model.EditorSDKResult;
import ly.img.android.pesdk.ui.activity.ImgLyIntent;

public class SyncItemSwipeViewerActivity extends AppCompatActivity implements CustomViewPager.InteractionListener, SyncStatusManager.SyncStatusListener
{
    public final Logger logger = LoggerFactory.getLogger(SyncItemSwipeViewerActivity.class);

    /**
     * Page index taken from the launch intent, 0 by default; the adapter marks pages within one
     * position of it as reload-pending.
     */
    public int initialItem;
    /**
     * True once the pager has gone idle and a preload has been posted, so the next drag cancels
     * that pending preload only once.
     */
    public boolean pageSettled;
    /**
     * Position recorded when the pager last went idle; the preload runnable compares it with the
     * live position and skips if the user has moved on.
     */
    public int currentPage;

    /**
     * Icon inside the custom action bar view; updateBackupStatus tags it with the id of the file
     * it currently describes.
     */
    public ImageView backupStatusView;
    public CustomViewPager viewPager;

    public TextView deleteButton;
    public TextView shareButton;
    public TextView infoButton;
    public TextView editButton;
    public TextView keepButton;
    public TextView downloadButton;
    public TextView favoriteButton;
    public TextView removeItemButton;
    public Snackbar progressSnackbar;

    /**
     * actionsLayout holds the bottom buttons and is hidden in fullscreen, slideshow and media
     * info; bottomLayout anchors the progress snackbar and gets its bottom margin from
     * updateBottomMargin.
     */
    public View actionsLayout, bottomLayout;

    public SyncItemUpdateReceiver updateReceiver;

    /**
     * Carries out delete, download and share for the full view screen and reports back through the
     * callbacks passed to it.
     */
    public DeleteMediaTask actionHandler;

    /**
     * Shared by the delayed preload runnable and the slideshow runnable, so both post to and
     * cancel from the same queue.
     */
    public Handler handler;
    public Runnable slideShowRunnable;
    /**
     * Lets stopSlideShow restore the action bar, buttons and screen flag only when a slideshow was
     * actually started.
     */
    public boolean slideShowActive;

    /**
     * Shared with the launching screen, which must fill it before starting the activity; the
     * adapter, the receiver and every action index into it by pager position, so removing an entry
     * shifts every later page down by one.
     */
    public static List<MediaFile> mediaFiles;
    /**
     * When set, the remove button removes a face tag from this persona instead of removing the
     * item from the throwback collection.
     */
    public static Persona persona;

    /**
     * The custom pager reports touches it blocked while non-interactive; any such touch ends a
     * running slideshow.
     */
    @Override
    public void onInteractionBlocked()
    {
        stopSlideShow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starting page; out-of-range values are left to the pager, and updateUi checks bounds
        // before reading the list.
        initialItem = getIntent().getIntExtra("com.renratro.android.mediabackup.vault.activity.extra.CurrentItem", 0);

        // With no files there is nothing to page through, so the activity closes before inflating
        // any layout.
        if(mediaFiles == null || mediaFiles.isEmpty())
        {
            logger.error("List of media files on SyncItemSwipeViewerActivity.sMediaFileList is empty");
            finish();
            return;
        }

        setContentView(com.renratro.android.mediabackup.vault.cricket.R.layout.activity_sync_item_swipe_viewer);

        // Lets the content draw behind the status and navigation bars; updateBottomMargin then
        // adds the navigation bar height so the buttons stay above it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE);

        // Showing or hiding the system bars toggles SYSTEM_UI_FLAG_FULLSCREEN, which updateUi
        // reads to hide or show the action buttons and the download snackbar.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
        {
            @Override
            public void onSystemUiVisibilityChange(int visibility)
            {
                updateUi();
            }
        });

        ActionBar ab = getSupportActionBar();
        if(ab != null)
        {
            ab.setBackgroundDrawable(ContextCompat.getDrawable(this, com.renratro.android.mediabackup.vault.cricket.R.drawable.actionbar_background_gradient));
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            ab.setCustomView(com.renratro.android.mediabackup.vault.cricket.R.layout.details_action_bar);
            ab.setElevation(0);
            ab.setDisplayOptions(ab.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);

            backupStatusView = ab.getCustomView().findViewById(R.id.backup_status);

            TextView title = ab.getCustomView().findViewById(R.id.actionbar_title);
            // The counter title appears only when the ShowCount extra is true; updateUi fills in
            // its text.
            title.setVisibility(getIntent().getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.ShowCount", false) ? View.VISIBLE : View.GONE);

            findViewById(R.id.actionbar_back_button).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });
        }

        viewPager = findViewById(R.id.activity_sync_item_swipe_viewer_view_pager);

        // Posted 500 ms after the pager goes idle; it preloads neighbours only if the pager is
        // still on the page recorded at idle time.
        final Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                if(getCurrentPosition() != currentPage)
                {
                    return;
                }
                preloadAdjacentPages();
            }
        };
        // The adapter is set before setCurrentItem so the requested index can be resolved against
        // the list's count.
        viewPager.setAdapter(new SyncItemPagerAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(initialItem);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Refreshes buttons and counter for the new page, then logs a view for it when the
                // index is still inside the list.
                updateUi();
                if(mediaFiles != null && viewPager != null && mediaFiles.size() > viewPager.getCurrentItem())
                {
                    trackFileView(mediaFiles.get(viewPager.getCurrentItem()));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                // delay preloading of adjacent pages until the view settles
                if(state == ViewPager.SCROLL_STATE_IDLE)
                {
                    // Example: a swipe from page 3 to 4 ends idle on 4, so currentPage becomes 4
                    // and r runs 500 ms later; it preloads pages 3, 4 and 5 unless another swipe
                    // has started.
                    currentPage = getCurrentPosition();
                    handler.postDelayed(r, 500);
                    pageSettled = true;
                }
                else if(pageSettled)
                {
                    // A new drag after a settle cancels the preload still waiting, so a quick run
                    // of swipes does not load every page passed.
                    handler.removeCallbacks(r);
                    pageSettled = false;
                }
            }
        });

        actionHandler = new DeleteMediaTask(this, false, UIEventScreen.FullView);
        handler = new Handler();
        // Advances one page every 3000 ms and wraps to the start; with 5 pages, page 4 moves to 0.
        // With one page or fewer it stops rescheduling, which ends the loop.
        slideShowRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                int count = viewPager.getAdapter().getCount();
                if(count > 1)
                {
                    int current = viewPager.getCurrentItem();
                    int next = current >= count - 1 ? 0 : current + 1;
                    viewPager.setCurrentItem(next);
                    handler.postDelayed(slideShowRunnable, 3000);
                }
            }
        };

        // Buttons and layouts must be bound before updateUi, which sets their visibility and reads
        // bottomLayout.
        bindViews();
        updateUi();
        // Listens for sync item updates and failed cloud downloads; unregistered in onDestroy.
        updateReceiver = new SyncItemUpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renratro.android.home.intent.sync.action.SyncItemUpdated");
        filter.addAction("com.renratro.android.mediabackup.vault.activity.action.CloudDownloadFailed");
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter);
        // Registered here and removed in onDestroy so the manager drops its reference to this
        // activity.
        SyncStatusManager.getInstance().addListener(this);
        // Runs after updateUi because it checks whether the edit button ended up visible.
        showEditTooltip();
        // onPageSelected does not fire for the initial setCurrentItem, which ran before the
        // listener was added, so the first page's view is logged here.
        if(mediaFiles != null && viewPager != null && mediaFiles.size() > viewPager.getCurrentItem())
        {
            trackFileView(mediaFiles.get(viewPager.getCurrentItem()));
        }
    }

    /**
     * Logs an OptimizeStorage keep click with upload stats plus the screenCategory extra, which
     * may be null. It then broadcasts the kept file so other screens can react, and drops it from
     * the pager.
     */
    public final void keepFile(MediaFile mediaFile){
        List<MediaFile> selectedFiles = new ArrayList<>(1);
        selectedFiles.add(mediaFile);

        String screenCategory = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.OptimizationImageTag");
        HashMap<String, String> keepParams = MediaFileTags.buildUploadStats(selectedFiles);
        keepParams.put("screenCategory", screenCategory);

        keepParams.put("source", "OptimizeStorage");
        AnalyticsTracker2.trackClick(this, UIView.OptimizeStorageKeep,
                UIEventScreen.FullView, keepParams);

        Intent intent = new Intent("com.renratro.android.mediabackup.vault.activity.action.MediaFileKeptInFullView");
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.MediaFile", mediaFile);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        //Remove the item from ViewPager
        removeCurrentItem();
    }

    /**
     * Clears the static list and persona so a later launch must supply new ones, then detaches
     * both listeners and enqueues the face tagging data service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        mediaFiles = null;
        persona = null;

        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        SyncStatusManager.getInstance().removeListener(this);
        FaceTaggingDataService.enqueueSendChanges();
    }

    @Override
    public void onBackPressed()
    {
        // instantiateItem returns the fragment already attached for the current position, so back
        // first resets a zoomed image and closes the activity only when nothing was zoomed.
        SyncItemViewerFragment f = (SyncItemViewerFragment) ((SyncItemPagerAdapter) viewPager.getAdapter()).instantiateItem(viewPager, viewPager.getCurrentItem());
        if(!f.resetZoomIfZoomed())
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume()
    {
        // Shows the action bar again after openMediaInfo hid it, and updateUi restores the action
        // buttons.
        super.onResume();

        ActionBar ab = getSupportActionBar();
        if(ab != null)
        {
            ab.show();
        }
        updateUi();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        updateUi();
    }

    public int getCurrentPosition()
    {
        return viewPager.getCurrentItem();
    }

    public final boolean isLandscape()
    {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Rebuilds every piece of chrome that depends on the current file. It returns early when the
     * list has been cleared, and it skips everything when the pager index is past the end, as can
     * happen briefly after a removal.
     */
    public void updateUi()
    {
        if(mediaFiles == null)
        {
            return;
        }
        if(viewPager.getCurrentItem() <= mediaFiles.size() - 1)
        {
            updateBottomMargin(getResources().getConfiguration());
            MediaFile mediaFile = mediaFiles.get(viewPager.getCurrentItem());

            // Non-zero when the system bars are hidden; the buttons and the download snackbar are
            // then suppressed so the image stays full screen.
            int visibilityFlags = getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN;

            // The snackbar is shown only when the file exists only in the cloud, its pending
            // operation is a download and the download service is running.
            boolean downloading = !mediaFile.isOnDevice() && mediaFile.fileOperation == FileOperation.Download && ServiceChecker.isServiceRunning(this, CloudDownloadService.class);
            showProgressSnackbar(downloading && visibilityFlags == 0);

            if(getIntent().getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.ShowCount", false))
            {
                TextView actionbarTitle = getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title);
                // Index 0 of 12 files shows "1/12".
                actionbarTitle.setText((viewPager.getCurrentItem() + 1) + "/" + mediaFiles.size());
            }

            if(visibilityFlags != 0)
            {
                actionsLayout.setVisibility(View.GONE);
            }
            else
            {
                actionsLayout.setVisibility(View.VISIBLE);
                boolean displayRemoveItemButton = getIntent().getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayRemoveItemButton", false);
                removeItemButton.setVisibility(displayRemoveItemButton ? View.VISIBLE : View.GONE);
                // With a persona the shared remove button reads as "remove tag"; without one it
                // keeps its layout text.
                if(persona != null && displayRemoveItemButton)
                {
                    removeItemButton.setText(R.string.remove_tag);
                }
                // Delete and remove are exclusive: screens that ask for the remove button never
                // show delete.
                deleteButton.setVisibility(displayRemoveItemButton ? View.GONE : View.VISIBLE);
                shareButton.setVisibility(getIntent().getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayShareButton", true) ? View.VISIBLE : View.GONE);
                keepButton.setVisibility(getIntent().getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayKeepButton", false) ? View.VISIBLE : View.GONE);
                downloadButton.setVisibility(getIntent().getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayDownloadButton", true) &&
                        !mediaFile.isOnDevice() ? View.VISIBLE : View.GONE);

                // The bottom favourite button appears only in landscape; in portrait the same
                // toggle lives in the action bar item built in onPrepareOptionsMenu.
                favoriteButton.setVisibility(getIntent().getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayFavoriteButton", true) &&
                        isLandscape() ? View.VISIBLE : View.GONE);
                // Files without a cloud fileId are looked up in FavoriteStore by local id; the
                // others are looked up in FavoriteManager.
                if( mediaFile.fileId ==null) {
                    favoriteButton.setSelected(FavoriteStore.getInstance().contains(mediaFile.id));
                }else{
                    favoriteButton.setSelected(FavoriteManager.getInstance().isFavorite(mediaFile.id));
                }

                infoButton.setVisibility(FeatureFlags2.isEnabled(this, com.renratro.android.mediabackup.vault.cricket.R.bool.feature_media_info) ? View.VISIBLE : View.GONE);

                // Editing is offered only for non-GIF photos, when the image-editing flag is on
                // and the DisplayEditButton extra is not false.
                boolean displayEditButton = mediaFile.isPhoto() && !mediaFile.isGif() &&
                        FeatureFlags2.isEnabled(this, com.renratro.android.mediabackup.vault.cricket.R.bool.feature_image_editing) &&
                        getIntent().getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayEditButton", true);
                editButton.setVisibility(displayEditButton ? View.VISIBLE : View.GONE);
            }
            updateBackupStatus(mediaFile.id);
            // Forces onPrepareOptionsMenu to run again so the menu's favourite icon and slideshow
            // entry match the new page.
            invalidateOptionsMenu();
        }
    }

    /**
     * One listener serves every bottom button and tells them apart by identity. It resolves the
     * file at click time from the current page, and it ignores clicks when the list is gone or the
     * index is past its end.
     */
    @NonNull
    public View.OnClickListener createClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(mediaFiles == null || viewPager.getCurrentItem() > mediaFiles.size() - 1)
                {
                    return;
                }

                MediaFile file = mediaFiles.get(viewPager.getCurrentItem());
                if(v == shareButton)
                {
                    shareFile(file);
                }
                else if(v == deleteButton)
                {
                    deleteCurrentItem();
                }
                else if(v == infoButton)
                {
                    openMediaInfo(file);
                }
                else if(v == editButton)
                {
                    openInEditor(file);
                }
                else if(v == keepButton)
                {
                    keepFile(file);
                }
                else if(v == downloadButton)
                {
                    downloadFile(file);
                }
                else if(v == favoriteButton)
                {
                    toggleFavorite(file);
                }
                else if(v == removeItemButton)
                {
                    // The remove button means a face-tag removal when a persona is set, which
                    // needs confirmation; otherwise it removes the item from the throwback
                    // collection straight away.
                    if(persona != null)
                    {
                        showRemoveTagDialog(file);
                    }
                    else
                    {
                        removeFromThrowback(file);
                    }
                }
            }
        };
    }

    /**
     * The local list named mediaFiles shadows the static field and holds only this file for the
     * upload stats. The stats are merged with the shared throwback item's parameters before the
     * event is logged.
     */
    public final void removeFromThrowback(MediaFile mediaFile)
    {
        // Analytics
        List<MediaFile> mediaFiles = new ArrayList<>(1);
        mediaFiles.add(mediaFile);
        HashMap<String, String> params = MediaFileTags.buildUploadStats(mediaFiles);
        params.putAll(ThrowbackParams.fromItem(ThrowbackActivity.getSharedThrowbackItem()));

        // Builds, for example, {"fileIds":[id],"fileNames":[name]} from whichever values are
        // non-null; it is attached only when at least one key was added.
        JsonObject advJsonObject = new JsonObject();

        if (mediaFile.fileId != null) {
            JsonArray fileIdArray = new JsonArray();
            fileIdArray.add(mediaFile.fileId);
            advJsonObject.add("fileIds", fileIdArray);
        }

        if (mediaFile.fileName != null) {
            JsonArray fileIdArray = new JsonArray();
            fileIdArray.add(mediaFile.fileName);
            advJsonObject.add("fileNames", fileIdArray);
        }

        if (advJsonObject.size() > 0) {
            params.put("advancedProperties", advJsonObject.toString());
        }

        AnalyticsTracker2.trackAction(this, UIEventAction.Remove, UIEventScreen.FullView, params);

        // Broadcasts the removal so the throwback collection screen can update its own copy.
        Intent intent = new Intent("com.renratro.android.mediabackup.vault.activity.action.ItemRemovedFromThrowbackCollection");
        intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", mediaFile);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // The item leaves the pager only through the runnable handed to the message helper, not
        // here directly.
        DeleteMediaTask.showMessage(this, R.string.throwback_item_removed, null, new Runnable()
        {
            @Override
            public void run()
            {
                removeCurrentItem();
            }
        }, 2500);
    }

    /**
     * Logs that the remove-tag view was shown, then opens a bottom sheet. Its description and
     * confirm label use the plural resources with a count of 1, and only the confirm button goes
     * on to removeFace.
     */
    public final void showRemoveTagDialog(final MediaFile mediaFile)
    {
        // send event to AnalyticsTracker2
        HashMap<String,String> eventParams = new HashMap<>(1);
        eventParams.put("source", UIEventScreen.FamilyAndFriends.toString());
        AnalyticsTracker2.logViewShown(getApplicationContext(), UIView.RemoveTag, UIEventScreen.FullView, eventParams);

        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        final View view = getLayoutInflater().inflate(com.renratro.android.mediabackup.vault.cricket.R.layout.dialog_remove_tag, null, false);
        final TextView removeTagTxt = view.findViewById(R.id.removeTagDesc);
        String txt = getResources().getQuantityString(com.renratro.android.mediabackup.vault.cricket.R.plurals.num_of_items_remove_tag_description, 1);
        removeTagTxt.setText(getString(R.string.dialog_remove_tag_description, txt));
        final TextView removeTagBtn =  view.findViewById(R.id.removeTagBtn);
        removeTagBtn.setText(getString(R.string.dialog_remove_tag_confirm, getResources().getQuantityString(com.renratro.android.mediabackup.vault.cricket.R.plurals.numOfItemTobeRemoved, 1)));
        removeTagBtn.setOnClickListener(v ->
        {
            // The sheet is dismissed before removeFace runs, so it is already gone by the time
            // removeFace changes the list.
            dialog.dismiss();
            removeFace(mediaFile);
        });

        final View cancelBtn = view.findViewById(R.id.cancelRemoveTagBtn);
        cancelBtn.setOnClickListener(v ->
        {
            dialog.dismiss();
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Does nothing without a persona. Otherwise it logs the removal with the same
     * fileIds/fileNames properties used for throwback removal, removes the face through
     * FaceTagManager and from the in-memory persona, and drops the page once the confirmation
     * message runs its callback.
     */
    public final void removeFace(MediaFile mediaFile)
    {
        if (persona == null)
        {
            return;
        }

        List<MediaFile> mediaFiles = new ArrayList<>(1);
        mediaFiles.add(mediaFile);
        HashMap<String,String> eventParams = MediaFileTags.buildUploadStats(mediaFiles);

        JsonObject advJsonObject = new JsonObject();
        if (mediaFile.fileId != null)
        {
            JsonArray fileIdArray = new JsonArray();
            fileIdArray.add(mediaFile.fileId);
            advJsonObject.add("fileIds", fileIdArray);
        }

        if (mediaFile.fileName != null)
        {
            JsonArray filenameArray = new JsonArray();
            filenameArray.add(mediaFile.fileName);
            advJsonObject.add("fileNames", filenameArray);
        }

        if (advJsonObject.size() > 0)
        {
            eventParams.put("advancedProperties", advJsonObject.toString());
        }

        eventParams.put("source", UIEventScreen.FamilyAndFriends.toString());
        AnalyticsTracker2.trackAction(this, UIEventAction.Remove, UIEventScreen.FullView, eventParams);

        FaceTagManager.getInstance().removeFace(persona.peopleId, mediaFile);
        persona.removeFace(mediaFile);

        DeleteMediaTask.showMessage(this, R.string.multi_select_remove_tag_confirmed, null, () -> {
            removeCurrentItem();
        });
    }

    /**
     * Loads offsets -1, 0 and +1 around the current page, skipping indexes outside the list and
     * video items. On page 0 of 3, offset -1 is skipped and pages 0 and 1 load.
     */
    public final void preloadAdjacentPages()
    {
        if(mediaFiles == null)
        {
            return;
        }
        for(int offset = -1; offset < 2; offset++)
        {
            if(viewPager.getCurrentItem() + offset <= mediaFiles.size() - 1 && viewPager.getCurrentItem() + offset >= 0 &&
                    !mediaFiles.get(viewPager.getCurrentItem() + offset).isVideo())
            {
                // getPageFragment creates or reuses the fragment at that offset, so this can build
                // neighbour fragments the pager has not attached yet.
                getPageFragment(offset).loadItem();
            }
        }
    }

    /**
     * Deletes the current entry from the shared list and finishes the activity when it was the
     * last one.
     */
    public final void removeCurrentItem()
    {
        if(mediaFiles == null)
        {
            return;
        }
        int index = viewPager.getCurrentItem();
        mediaFiles.remove(index);
        if(mediaFiles.size() == 0)
        {
            finish();
        }
        else
        {
            // Removing the last page moves back one: 3 items at index 2 leave 2 items, so the
            // index becomes 1. Removing index 0 of 3 stays at 0, which now shows the former item
            // 1.
            if(index == mediaFiles.size())
            {
                index--;
            }
            try
            {
                // The adapter returns POSITION_NONE, so this rebuilds every fragment from the
                // shortened list. Failures are only logged, and updateUi still runs.
                viewPager.getAdapter().notifyDataSetChanged();
                viewPager.setCurrentItem(index, true);
            }
            catch(Exception exception)
            {
                logger.error("Exception on SyncItemSwipeViewerActivity mViewPager notifyDataSetChanged " + exception);
            }
            updateUi();
        }
    }

    /**
     * The new state is the opposite of the button's selection, so the bottom button is the single
     * source of truth, also for the menu icon.
     */
    public final void toggleFavorite(@NonNull final MediaFile mediaFile)
    {
        boolean addToFavorite = !favoriteButton.isSelected();
        UIEventAction eventAction = addToFavorite? UIEventAction.Favorites : UIEventAction.UnFavorites;

        FavoriteManager.getInstance().setFavorite(mediaFile.id, addToFavorite);
        // Marks the file object held in the shared list as a favourite operation before handing it
        // to the tag update job together with the add or remove flag.
        mediaFile.fileOperation = FileOperation.Favorite;
        Intent intent = new Intent(this, ExploreTagUpdateService.class);
        intent.putExtra("com.renratro.android.mediabackup.vault.service.extra.ParcelableSyncItem", mediaFile);
        intent.putExtra("com.renratro.android.mediabackup.vault.service.extra.IsAddedToFavoriteTag", addToFavorite);
        JobIntentService.enqueueWork(this, ExploreTagUpdateService.class,
                JobSchedulerIds.ExploreTagUpdateService.getJobId(), intent);

        List<MediaFile> mediaFiles = new ArrayList<>(1);
        mediaFiles.add(mediaFile);
        HashMap<String,String> params = MediaFileTags.buildUploadStats(mediaFiles);
        AnalyticsTracker2.trackAction(this, eventAction, UIEventScreen.FullView, params);
        // The button is updated last; onPrepareOptionsMenu and the menu icon's click handler both
        // copy its state.
        favoriteButton.setSelected(addToFavorite);
    }

    /**
     * Reads the file before the asynchronous delete so the callback checks the file that was
     * chosen.
     */
    public final void deleteCurrentItem()
    {
        final MediaFile mediaFile = mediaFiles.get(viewPager.getCurrentItem());
        actionHandler.delete(mediaFile, e ->
        {
            // A device-only delete of a file that is still on the cloud or waiting to upload keeps
            // the page and just refreshes it, unless the launch intent asks for such items to be
            // removed. Any other outcome drops the page.
            if(e == UIEventAction.DeviceDelete && (mediaFile.isOnCloud() || SyncStatusManager.getInstance().isUploadPending(mediaFile.id)) &&
                    !getIntent().getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.RemoveItemsDeletedFromDeviceFromUI", false))
            {
                updateUi();
            }
            else
            {
                removeCurrentItem();
            }
        });
    }

    /**
     * Shows the edit tooltip at most once. The setting is written immediately, while the tooltip
     * itself appears on the main looper one second later and anchors to the edit button.
     */
    public void showEditTooltip()
    {
        if(editButton.getVisibility() == View.VISIBLE && !(Boolean) UISetting.EditToolTipDisplayed.getValue(this))
        {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    TooltipFactory.create(
                            findViewById(R.id.button_edit),
                            getString(R.string.edit_tooltip_message),
                            103,
                            SyncItemSwipeViewerActivity.this).show();
                }
            }, 1000);

            UISetting.EditToolTipDisplayed.setValue(this, true);
        }
    }

    /**
     * Binds the buttons and creates one indefinite progress snackbar that updateUi and
     * downloadFile show or dismiss. It throws if either layout is missing, because updateUi and
     * updateBottomMargin depend on both.
     */
    public void bindViews()
    {
        deleteButton =  findViewById(R.id.button_delete);
        removeItemButton = findViewById(R.id.button_remove_item);
        shareButton = findViewById(R.id.button_share);
        keepButton = findViewById(R.id.button_keep);
        downloadButton = findViewById(R.id.button_download);
        infoButton = findViewById(R.id.button_info);
        editButton = findViewById(R.id.button_edit);
        favoriteButton = findViewById(R.id.button_favorite);
        actionsLayout = findViewById(R.id.activity_sync_item_swipe_viewer_media_actions);
        bottomLayout = findViewById(R.id.activity_sync_item_swipe_viewer_bottom_coordinator);
        if(actionsLayout == null || bottomLayout == null)
        {
            throw new IllegalStateException("bottom and action layout not present!");
        }
        progressSnackbar =
            Snackbar.make(bottomLayout, R.string.cloud_download_progress_message, Snackbar.LENGTH_INDEFINITE);

        View.OnClickListener listener = createClickListener();
        deleteButton.setOnClickListener(listener);
        removeItemButton.setOnClickListener(listener);
        shareButton.setOnClickListener(listener);
        keepButton.setOnClickListener(listener);
        downloadButton.setOnClickListener(listener);
        infoButton.setOnClickListener(listener);
        editButton.setOnClickListener(listener);
        favoriteButton.setOnClickListener(listener);
    }

    /**
     * Keeps the screen on, hides the action bar and buttons, blocks swipes on the pager and
     * schedules the first advance 3000 ms out.
     */
    public final void startSlideShow()
    {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().hide();
        }
        if(actionsLayout != null)
        {
            actionsLayout.setVisibility(View.GONE);
        }
        if(handler != null)
        {
            handler.postDelayed(slideShowRunnable, 3000);
        }
        viewPager.setInteractive(false);
        slideShowActive = true;
    }

    /**
     * Undoes startSlideShow's window flag, action bar and button hiding, and cancels the pending
     * advance. It does nothing when no slideshow is running, so onPause can call it safely.
     */
    public final void stopSlideShow()
    {
        if(slideShowActive)
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            if(getSupportActionBar() != null)
            {
                getSupportActionBar().show();
            }
            if(actionsLayout != null)
            {
                actionsLayout.setVisibility(View.VISIBLE);
            }
            if(handler != null)
            {
                handler.removeCallbacks(slideShowRunnable);
            }
            slideShowActive = false;
        }
    }

    /**
     * Rebuilds the menu on every prepare. Slideshow needs more than one file and its feature flag.
     * When the index is out of range only the slideshow entry is set up.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if(mediaFiles == null)
        {
            return super.onPrepareOptionsMenu(menu);
        }
        menu.clear();
        getMenuInflater().inflate(com.renratro.android.mediabackup.vault.cricket.R.menu.menu_media_details, menu);
        menu.findItem(R.id.action_slide_show).setVisible(mediaFiles.size() > 1 && FeatureFlags2.isEnabled(this, com.renratro.android.mediabackup.vault.cricket.R.bool.feature_slideshow));

        int position = viewPager.getCurrentItem();
        if(position < 0 || position >= mediaFiles.size())
        {
            return super.onPrepareOptionsMenu(menu);
        }

        menu.findItem(R.id.action_media_info).setTitle(getString(R.string.media_item_view_info))
            .setVisible(FeatureFlags2.isEnabled(this, com.renratro.android.mediabackup.vault.cricket.R.bool.feature_media_info));

        final MenuItem favoriteItem = menu.findItem(R.id.action_favorite);
        boolean showFavoriteAction = getIntent().getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayFavoriteButton", true);
        favoriteItem.setVisible(showFavoriteAction);
        if(showFavoriteAction)
        {
            // A fresh ImageView becomes the favourite action view on each prepare and starts in
            // the bottom button's selected state; the padding values are raw pixels.
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
            iv.setPadding(0, 16, 60, 0);
            iv.setImageResource(com.renratro.android.mediabackup.vault.cricket.R.drawable.favorite_selector);
            iv.setSelected(favoriteButton.isSelected());
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling goes through the shared method, and the icon then copies the
                    // button's new state, so both stay in step.
                    toggleFavorite(mediaFiles.get(viewPager.getCurrentItem()));
                    favoriteItem.getActionView().setSelected(favoriteButton.isSelected());
                }
            });
            iv.setClickable(true);
            favoriteItem.setActionView(iv);
            // Shown only in portrait, the opposite of the bottom favourite button, so exactly one
            // of the two is visible when favourites are enabled.
            favoriteItem.setVisible(!isLandscape());
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Looks up the current file before checking which item was chosen, so every menu selection
        // reads the list at the current index.
        MediaFile mediaFile = mediaFiles.get(viewPager.getCurrentItem());
        int itemId = item.getItemId();
        if(itemId == R.id.action_media_info)
        {
            openMediaInfo(mediaFile);
            return true;
        }
        else if(itemId == R.id.action_slide_show)
        {
            startSlideShow();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the bottom buttons and action bar before opening the info screen; onResume shows them
     * again on return.
     */
    public final void openMediaInfo(MediaFile mediaFile)
    {
        actionsLayout.setVisibility(View.GONE);
        ActionBar ab = getSupportActionBar();
        if(ab != null)
        {
            ab.hide();
        }
        Intent intent = new Intent(this, MediaInfoActivity.class);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.MediaFile", mediaFile);
        startActivity(intent);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stops a running slideshow so the keep-screen-on flag and timer do not outlast the
        // visible activity.
        stopSlideShow();
    }

    /**
     * Shows the no-network popup when offline, returns when this file's download operation is
     * already running in the service, and otherwise starts a download whose callbacks show the
     * snackbar and refresh the page.
     */
    public final void downloadFile(final MediaFile mediaFile)
    {
        if(!ConnectivityUtils.isConnected(this))
        {
            AppUtils.showNoNetworkPopup(this);
        }
        if(mediaFile.fileOperation == FileOperation.Download && ServiceChecker.isServiceRunning(this, CloudDownloadService.class))
        {
            return;
        }
        actionHandler.download(mediaFile, new DeleteMediaTask.DownloadCallback()
        {
            @Override
            public void onDownloadFinished() {
                updateUi();
            }
            @Override
            public void onDownloadStarted() {
                showProgressSnackbar(true);
            }
        });
    }

    /**
     * A cloud-only file without a valid downloaded temp copy cannot be shared yet. When online,
     * the current fragment is told to show item 2; when offline, the popup is shown once.
     */
    public final void shareFile(MediaFile mediaFile)
    {
        if(!mediaFile.isOnDevice() && !MediaDownloader.DownloadUtils.isTempFileValid(this, mediaFile))
        {
            if (ConnectivityUtils.isConnected(this)) {
                getPageFragment(0).showItemAt(2);
            } else {
                AppUtils.showNoNetworkPopupOnce(this);
            }
        }
        else
        {
            List<MediaFile> syncItems = new ArrayList<>(1);
            syncItems.add(mediaFile);
            actionHandler.share(syncItems);
        }
    }

    /**
     * Logs a full view screen event with the file type and the current tab, adding throwback
     * parameters when that tab is Throwback. The CurrentTab setting must be non-null for the
     * equals check.
     */
    public final void trackFileView(@NonNull MediaFile file)
    {
        HashMap<String, String> params = new HashMap<>(3);
        params.put("fileType", (file.isPhoto() ? MediaType.Photo : MediaType.Video).getFileType());

        String currentTabName = (String) UISetting.CurrentTab.getValue(this);
        params.put("source", currentTabName);
        if (currentTabName.equals(UIEventScreen.Throwback.toString())) {
            params.putAll(ThrowbackParams.fromItem(ThrowbackActivity.getSharedThrowbackItem()));
        }

        AnalyticsTracker2.trackScreen(this, UIEventScreen.FullView, params);

        // Remembers the last viewed photo or video by cloud fileId; files without a fileId leave
        // both settings alone.
        if (file.fileId != null) {
            if (file.isPhoto()) {
                UISetting.LastImageViewedFileId.setValue(this, file.fileId);
            } else if (file.isVideo()) {
                UISetting.LastVideoViewedFileId.setValue(this, file.fileId);
            }
        }

    }

    /**
     * Portrait gets a bottom margin equal to the navigation bar height, because the layout extends
     * behind that bar; landscape uses 0.
     */
    public final void updateBottomMargin(Configuration newConfig)
    {
        int marginBottom = 0;
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            marginBottom = AppUtils.getNavigationBarHeight(this);
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        lp.bottomMargin = marginBottom;
        bottomLayout.setLayoutParams(lp);
    }

    public final void showProgressSnackbar(boolean show)
    {
        if(show)
        {
            progressSnackbar.show();
        }
        else
        {
            progressSnackbar.dismiss();
        }
    }

    /**
     * Keeps the shared list in step with sync updates and refreshes the page after a failed cloud
     * download.
     */
    public class SyncItemUpdateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(mediaFiles == null || mediaFiles.isEmpty())
            {
                return;
            }
            // A failed download refreshes the page only once the download service has stopped,
            // which hides the progress snackbar.
            if("com.renratro.android.mediabackup.vault.activity.action.CloudDownloadFailed".equals(intent.getAction()))
            {
                if(!ServiceChecker.isServiceRunning(context, CloudDownloadService.class))
                {
                    updateUi();
                }
                return;
            }

            MediaFile file =
                intent.getParcelableExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem");
            // Download updates are skipped, as are intents without a parcelled file.
            if(file == null || file.fileOperation == FileOperation.Download)
            {
                return;
            }

            long fileId;
            // Linear scan by local id that replaces only the first matching entry with the updated
            // copy.
            for(int i = 0, l = mediaFiles.size(); i < l; i++)
            {
                fileId = mediaFiles.get(i).id;
                if(fileId == file.id)
                {
                    mediaFiles.set(i, file);
                    break;
                }
            }
            int index = viewPager.getCurrentItem();
            // Only the visible page is reloaded right away; other pages pick up the new entry when
            // the adapter rebuilds them from the list.
            if(mediaFiles != null && mediaFiles.size() > index && mediaFiles.get(index).id == file.id)
            {
                SyncItemViewerFragment fragment =
                    (SyncItemViewerFragment) ((SyncItemPagerAdapter) viewPager
                        .getAdapter()).instantiateItem(viewPager, index);
                fragment.loadItem();
                updateUi();
            }
        }
    }

    /**
     * Builds a page fragment per position from the shared list; FragmentStatePagerAdapter saves
     * the state of off-screen fragments and drops their views.
     */
    public class SyncItemPagerAdapter extends FragmentStatePagerAdapter
    {
        public SyncItemPagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position)
        {
            if(mediaFiles == null)
            {
                // An empty fragment stands in when the list has already been cleared, for example
                // while the activity is being torn down.
                return new Fragment();
            }
            SyncItemViewerFragment fragment = SyncItemViewerFragment.newInstance(mediaFiles.get(position));
            fragment.setPosition(position);

            // With initialItem 5, pages 4, 5 and 6 are marked reload-pending and all others are
            // not.
            boolean closeToInitialItem = Math.abs(position - initialItem) < 2;
            fragment.setReloadPending(closeToInitialItem);
            return fragment;
        }

        @Override
        public int getCount()
        {
            return mediaFiles == null ? 0 : mediaFiles.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object)
        {
            // Marks every page as changed so notifyDataSetChanged recreates all fragments; without
            // this, pages after a removed item would keep showing their old files.
            return POSITION_NONE;
        }
    }

    /**
     * Updates the badge only when fileId belongs to the current page, so updates for other files
     * are ignored. Files marked for upload show the waiting icon, and any other file clears it.
     */
    public void updateBackupStatus(long fileId)
    {
        if(mediaFiles.size() == 0)
        {
            return;
        }

        int index = viewPager.getCurrentItem();

        if (mediaFiles != null && index < mediaFiles.size())
        {
            MediaFile mediaFile = mediaFiles.get(index);
            if (mediaFile.id != fileId) {
                return;
            }

            backupStatusView.setTag(fileId);

            if (mediaFile.isForUpload())
            {
                backupStatusView.setImageResource(com.renratro.android.mediabackup.vault.cricket.R.drawable.ic_backup_waiting_full_view);
            }
            else
            {
                backupStatusView.setImageDrawable(null);
            }
        }
    }

    /**
     * Action 1 from a page fragment opens the editor and action 2 shares; other values are
     * ignored.
     */
    public void onFragmentAction(int action)
    {
        MediaFile file = mediaFiles.get(viewPager.getCurrentItem());
        switch(action)
        {
            case 1:
                openInEditor(file);
                break;

            case 2:
                shareFile(file);
                break;
        }
    }

    /**
     * Returns the fragment at the current position plus offset, creating it if needed; callers
     * must keep the resulting index inside the list.
     */
    public final SyncItemViewerFragment getPageFragment(int offset)
    {
        return (SyncItemViewerFragment) ((SyncItemPagerAdapter) viewPager.getAdapter())
                                 .instantiateItem(viewPager, viewPager.getCurrentItem() + offset);
    }

    /**
     * Editing needs a local file: the device copy is used if present, otherwise a valid temp
     * download. Either one is exposed through the package's ".fileprovider" authority.
     */
    public final void openInEditor(MediaFile file)
    {
        Uri uri;
        if(file.isOnDevice())
        {
            File f = new File(file.path);
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", f);
        }
        else if(MediaDownloader.DownloadUtils.isTempFileValid(this, file))
        {
            File f = MediaDownloader.DownloadUtils.getTempFile(this, file);
            // A temp file that passes the validity check but is missing on disk aborts quietly.
            if(!f.exists())
            {
                return;
            }
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", f);
        }
        else
        {
            // Without a usable local copy, the current fragment is told to show item 1 when
            // online, or the popup is shown once when offline, and no editor opens.
            if (ConnectivityUtils.isConnected(this))
            {
                getPageFragment(0).showItemAt(1);
            }
            else
            {
                AppUtils.showNoNetworkPopupOnce(this);
            }
            return;
        }

        PhotoEditorLauncher editor = new PhotoEditorLauncher(this);
        editor.launch(uri);

        Map<String, String> properties = new HashMap<>(5);
        properties.put("fileType", MediaType.Photo.getFileType());
        properties.put("source", (String) UISetting.CurrentTab.getValue(this));
        AnalyticsTracker2.trackAction(this, UIEventAction.ActionEdit, UIEventScreen.FullView, properties);
    }

    /**
     * For request code 1 with RESULT_OK, reads the editor SDK's result and source URIs and asks
     * the media scanner to scan each non-null one. It then shows a toast, logs the edit success
     * and triggers a sync.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == 1)
        {
            if(resultCode == RESULT_OK)
            {
                Uri resultImagePermission = data.getParcelableExtra(EditorSDKResult.Extra.RESULT_URI.getId());
                Uri resultImageName = data.getParcelableExtra(EditorSDKResult.Extra.SOURCE_URI.getId());
                if(resultImagePermission != null)
                {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(resultImagePermission));
                }
                if(resultImageName != null)
                {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(resultImageName));
                }
                Toast.makeText(this, getString(R.string.edited_image_saved), Toast.LENGTH_LONG).show();
                AnalyticsTracker2.trackAction((Context)this, UIEventAction.ActionEditSuccess, UIEventScreen.EditView, (Map<String, String>)null);
                SyncNotifier.triggerSync((Context)this, true);
            }
        }

        // Called for every request code so results meant for fragments or other callers still
        // reach them.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
