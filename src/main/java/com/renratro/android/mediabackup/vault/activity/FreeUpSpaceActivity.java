/*
 * Runs the free-up-space flow as a chain of steps. The counts come either from the intent or from
 * CountTask, and showStats puts them on screen. The button asks for confirmation, CollectTask then
 * gathers the files, and freeUp deletes them from the device. A local broadcast from the delete
 * leads to refreshIndex, whose own broadcast leads to showResult, which opens the result screen
 * and finishes. Each step's receiver unregisters itself and clears its field, and onDestroy
 * unregisters whichever receiver is still waiting.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.mediabackup.vault.service.FreeUpSpaceService;
import com.renratro.android.mediabackup.vault.service.JobSchedulerIds;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.DeleteController;
import com.renratro.android.obfuscated.FileDatabase;
import com.renratro.android.obfuscated.MediaFileTags;
import com.renratro.android.obfuscated.OptimizeDataPrefetcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Frees up space on the device: it shows how many backed-up photos and videos are still on the
 * device and how much room they take, and on confirmation removes the device's copies. The files
 * stay in the cloud. Once the copies are gone the media index is refreshed (FreeUpSpaceService)
 * and the result screen shows the space freed.
 */
public class FreeUpSpaceActivity extends AppCompatActivity
{
    public static final Logger logger = LoggerFactory.getLogger(FreeUpSpaceActivity.class);

    /**
     * Keyed by PictureFreeUpCount, PictureFreeUpSize, VideoFreeUpCount and VideoFreeUpSize; null
     * until the intent or CountTask supplies it.
     */
    public HashMap<String, Long> freeUpStats;
    public boolean launchedFromPush;
    public TextView photosText;
    public TextView videosText;
    public View progressBar;
    public Button freeUpButton;
    /**
     * Each receiver field is non-null only between registering and its first broadcast; the
     * receiver clears its own field.
     */
    public BroadcastReceiver deletedReceiver;
    public BroadcastReceiver successReceiver;
    /**
     * Filled from the delete broadcast and passed on to the service and the result screen; both
     * stay 0 when nothing was deleted.
     */
    public long deletedSize;
    public int deletedCount;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_up_space);

        TextView titleView = findViewById(R.id.activity_main_toolbar_title);
        titleView.setText(com.renratro.android.mediabackup.vault.R.string.free_up_space_title);
        findViewById(R.id.activity_main_multiselect_cancel_button).setVisibility(View.GONE);
        findViewById(R.id.upload_progress_icon).setVisibility(View.GONE);
        findViewById(R.id.activity_main_toolbar_title_right).setVisibility(View.GONE);
        View backButton = findViewById(R.id.toolbar_back_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(view -> onBackPressed());

        photosText = findViewById(com.renratro.android.mediabackup.vault.R.id.free_up_space_photos_text);
        videosText = findViewById(com.renratro.android.mediabackup.vault.R.id.free_up_space_videos_text);
        progressBar = findViewById(com.renratro.android.mediabackup.vault.R.id.free_up_space_progress);
        freeUpButton = findViewById(com.renratro.android.mediabackup.vault.R.id.free_up_space_button);
        freeUpButton.setOnClickListener(view -> confirmFreeUp());

        // A missing extra counts as launched from a push, like the other storage screens.
        launchedFromPush = getIntent().getBooleanExtra(
                "com.renratro.android.mediabackup.vault.activity.extra.IsLaunchedFromPushNotification", true);
        // The cast is unchecked, so a map holding other types would only fail when getStat reads a
        // value.
        freeUpStats = (HashMap<String, Long>) getIntent()
                .getSerializableExtra("com.renratro.android.mediabackup.vault.activity.extra.DeviceFreeUpSpaceMap");
        // The storage screen hands over the counts it showed; from anywhere else they are counted
        // here first.
        if (freeUpStats == null)
        {
            // Counting queries the database, so it runs off the main thread; the progress bar
            // stays up until showStats hides it.
            new CountTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            showStats();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Either receiver may still be registered if the screen closes partway through the run;
        // unregister skips the ones already cleared to null.
        unregister(deletedReceiver);
        unregister(successReceiver);
    }

    @Override
    public void onBackPressed()
    {
        // Opened from a notification, there is no screen of the app behind this one.
        if (launchedFromPush)
        {
            AppUtils.navigateToMainOrWelcome(this, true);
        }
        else
        {
            finish();
        }
    }

    public final void showStats()
    {
        progressBar.setVisibility(View.GONE);
        long photoCount = getStat("PictureFreeUpCount");
        long photoSize = getStat("PictureFreeUpSize");
        long videoCount = getStat("VideoFreeUpCount");
        long videoSize = getStat("VideoFreeUpSize");
        photosText.setText(getString(com.renratro.android.mediabackup.vault.R.string.free_up_space_photos_summary,
                photoCount, AppUtils.formatFileSize(this, photoSize)));
        videosText.setText(getString(com.renratro.android.mediabackup.vault.R.string.free_up_space_videos_summary,
                videoCount, AppUtils.formatFileSize(this, videoSize)));

        // Example: photos of size 300 and videos of size 200 show a total of 500. With 5 photos
        // counted but a total size of 0, the button stays disabled.
        long totalSize = photoSize + videoSize;
        AppUtils.setFileSizeText(this, totalSize,
                (TextView) findViewById(com.renratro.android.mediabackup.vault.R.id.free_up_space_size_text),
                (TextView) findViewById(com.renratro.android.mediabackup.vault.R.id.free_up_space_size_unit));
        // Nothing backed up is left on the device, so there is nothing to remove.
        freeUpButton.setEnabled(photoCount + videoCount > 0 && totalSize > 0);

        // Reported once the counts are known, so the screen event carries them.
        AnalyticsTracker2.trackScreen(this, UIEventScreen.FreeUpSpace,
                MediaFileTags.buildStatsMap(photoCount, photoSize, videoCount, videoSize));
    }

    public final long getStat(@NonNull String key)
    {
        // A key missing from the map reads as 0, so a partial map still shows.
        Long value = freeUpStats.get(key);
        return value == null ? 0L : value;
    }

    public final void confirmFreeUp()
    {
        // Only the positive button starts any work; cancel just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(com.renratro.android.mediabackup.vault.R.string.free_up_space_confirm_title)
                .setMessage(com.renratro.android.mediabackup.vault.R.string.free_up_space_confirm_message)
                .setPositiveButton(com.renratro.android.mediabackup.vault.R.string.free_up_space_button,
                        (dialog, which) -> new CollectTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Removes the device's copies of the files. The delete reports what it removed in its
     * broadcast; the media index is refreshed after that, and its success ends the run.
     */
    public final void freeUp(@NonNull List<MediaFile> files)
    {
        // With no backed-up files on the device, the delete and the index refresh are skipped and
        // the result shows 0 freed.
        if (files.isEmpty())
        {
            showResult();
            return;
        }
        // Disabled so a second tap cannot start another delete while this one runs.
        freeUpButton.setEnabled(false);
        AnalyticsTracker2.trackScreen(this, UIEventScreen.FreeUpSpaceInProgress, MediaFileTags.buildUploadStats(files));

        deletedReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // The receiver unregisters on its first call, so later broadcasts of the same
                // action are not handled by this run.
                unregister(deletedReceiver);
                deletedReceiver = null;
                List<MediaFile> deleted = intent.getParcelableArrayListExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem");
                // A missing list counts as 0 files deleted and a missing size as 0.
                deletedCount = deleted == null ? 0 : deleted.size();
                deletedSize = intent.getLongExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncSizeInBytes", 0L);
                refreshIndex();
            }
        };
        // Registered before the delete starts, so the delete's broadcast finds the receiver
        // already in place.
        LocalBroadcastManager.getInstance(this).registerReceiver(deletedReceiver,
                new IntentFilter("com.renratro.android.home.intent.sync.action.SyncItemDeletedFromDevice"));

        new DeleteController(this, true, UIEventScreen.FreeUpSpaceInProgress).deleteFromDevice(files, null);
    }

    public final void refreshIndex()
    {
        // The same pattern as the delete receiver: one broadcast, then it unregisters and clears
        // its field before moving on.
        successReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                unregister(successReceiver);
                successReceiver = null;
                showResult();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(successReceiver,
                new IntentFilter("com.renratro.android.mediabackup.vault.activity.action.FreeUpSpaceSuccess"));

        // The service gets the deleted size and runs as enqueued JobIntentService work under its
        // fixed job ID from JobSchedulerIds.
        Intent intent = new Intent(this, FreeUpSpaceService.class);
        intent.putExtra("com.renratro.android.mediabackup.vault.service.extra.TotalFileSize", deletedSize);
        JobIntentService.enqueueWork(this, FreeUpSpaceService.class, JobSchedulerIds.FreeUpSpaceService.getJobId(), intent);
    }

    /**
     * The counts in the storage cache are made again for what is left, then the result screen
     * takes over from this one.
     */
    public final void showResult()
    {
        // The flag is set even when nothing was deleted.
        UISetting.FirstFreeUpSpaceDone.setValue(this, true);
        final Context appContext = getApplicationContext();
        // Runs with the application context so the recount can continue after this screen finishes
        // below; its result is not used here.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> OptimizeDataPrefetcher.prefetchFreeSpace(appContext, false, null));

        Intent intent = new Intent(this, OptimizeImagesCleanedUpActivity.class);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenType", UIEventScreen.FreeUpSpaceComplete.toString());
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenDisplayName",
                getString(com.renratro.android.mediabackup.vault.R.string.free_up_space_title));
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DeletedImagesSize", deletedSize);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DeletedImagesCount", deletedCount);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.IsLaunchedFromPushNotification", launchedFromPush);
        startActivity(intent);
        // Finishing keeps back on the result screen from returning to this one.
        finish();
    }

    public final void unregister(@Nullable BroadcastReceiver receiver)
    {
        if (receiver != null)
        {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    /**
     * Counts what freeing up would remove, for a screen opened without the counts.
     */
    @SuppressLint("StaticFieldLeak")
    public static class CountTask extends AsyncTask<Void, Void, HashMap<String, Long>>
    {
        /**
         * Weak, so a task still running does not keep a closed screen in memory; both
         * doInBackground and onPostExecute check it.
         */
        public final WeakReference<FreeUpSpaceActivity> activityRef;

        public CountTask(FreeUpSpaceActivity activity)
        {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public HashMap<String, Long> doInBackground(Void... voids)
        {
            Activity activity = activityRef.get();
            if (activity == null)
            {
                return null;
            }
            return OptimizeDataPrefetcher.prefetchFreeSpace(activity.getApplicationContext(), false, null);
        }

        @Override
        public void onPostExecute(HashMap<String, Long> stats)
        {
            FreeUpSpaceActivity activity = activityRef.get();
            // A closed or closing screen, or a count that returned null, ends the task without
            // touching any views.
            if (activity == null || activity.isFinishing() || stats == null)
            {
                return;
            }
            activity.freeUpStats = stats;
            activity.showStats();
        }
    }

    /**
     * Finds the files freeing up removes: backed up, so complete in the cloud, and still on the
     * device.
     */
    @SuppressLint("StaticFieldLeak")
    public static class CollectTask extends AsyncTask<Void, Void, List<MediaFile>>
    {
        public final WeakReference<FreeUpSpaceActivity> activityRef;

        public CollectTask(FreeUpSpaceActivity activity)
        {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public List<MediaFile> doInBackground(Void... voids)
        {
            Activity activity = activityRef.get();
            if (activity == null)
            {
                return null;
            }
            // Complete files that have a MediaFile value are queried by state code, then narrowed
            // in memory to those that still have a copy on the device.
            List<MediaFile> complete = FileDatabase.getInstance(activity).query("MediaFile IS NOT NULL AND FileState = ?",
                    new String[]{String.valueOf(FileState.COMPLETE.getOperationCode())}, null, false);
            List<MediaFile> onDevice = new ArrayList<>(complete.size());
            for (MediaFile file : complete)
            {
                if (file.isOnDevice())
                {
                    onDevice.add(file);
                }
            }
            logger.info("Freeing up space: " + onDevice.size() + " backed-up files on the device");
            return onDevice;
        }

        @Override
        public void onPostExecute(List<MediaFile> files)
        {
            FreeUpSpaceActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing() || files == null)
            {
                return;
            }
            // freeUp runs here on the main thread, where it touches views and registers receivers.
            activity.freeUp(files);
        }
    }
}
