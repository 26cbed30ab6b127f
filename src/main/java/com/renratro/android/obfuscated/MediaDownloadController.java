/*
 * Runs a user-started download of media files to the device, pausing sync while it checks and
 * queues the work. startDownload() turns sync off, stores the files and runs DownloadCheckTask on
 * a single-thread executor. That task marks each file for download or not and adds up the bytes
 * needed. On the main thread it then either stops early (everything is already on the device,
 * there is no network, or there is not enough space) or registers a broadcast receiver and
 * enqueues the cloud download service. When showProgress is set, the controller observes sync
 * progress to fill the dialog. The receiver unregisters itself and the observer after the first
 * result broadcast.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.service.CloudDownloadService;
import com.renratro.android.mediabackup.vault.service.JobSchedulerIds;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MediaDownloadController implements Observer {
    public final Activity activity;
    public final UIEventScreen screen;
    public final boolean showProgress;
    public final LoadingDialog progressDialog;
    public final SyncProgressObserver progressObservable;
    public final BroadcastReceiver completionReceiver;
    public List<MediaFile> files;
    /**
     * This executor is static with one thread, so check tasks from all controllers run one at a
     * time, in the order they were started.
     */
    public static final Executor executor = Executors.newFixedThreadPool(1);

    public MediaDownloadController(@NonNull Activity activity, boolean showProgress, UIEventScreen screen) {
        this.activity = activity;
        this.screen = screen;
        this.showProgress = showProgress;

        progressObservable = (SyncProgressObserver) ObservableLocator.getInstance().getView(R.id.sync_progress_observable);

        progressDialog = new LoadingDialog(activity, R.string.multi_select_downloading, true);
        progressDialog.setCancelable(false);
        // Cancelling records the cancel action and turns sync back on.
        progressDialog.setCancelListener(() -> {
            AnalyticsTracker2.trackAction((Context) activity, UIEventAction.SaveCancel, screen, (Map) null);
            SyncScheduler.getInstance().setSyncEnabled(true);
        });

        completionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if ("com.renratro.android.mediabackup.vault.activity.action.CloudDownloadFailed".equals(intent.getAction())) {
                    if (!ConnectivityUtils.isConnected(context)) {
                        AppUtils.showNoNetworkPopup(context);
                    } else if (intent.getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.CloudDownloadDeviceStorageExceeded", false)) {
                        showNotEnoughSpaceDialog();
                    }
                } else if ("com.renratro.android.mediabackup.vault.activity.action.CloudDownloadSuccess".equals(intent.getAction())) {
                    DeleteMediaTask.showMessage(activity, R.string.multi_select_download_complete, null);
                }

                // This cleanup runs for all three registered actions, including cancelled, which
                // shows no message of its own.
                progressObservable.deleteObserver(MediaDownloadController.this);
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(completionReceiver);

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        };
    }

    @Override
    public void update(Observable observable, Object data) {
        SyncProgressEvent event = (SyncProgressEvent) data;

        // Only events with operation 1 that carry some progress update the dialog. The update is
        // posted to the main thread.
        if (showProgress && event != null && event.operation == 1 &&
                (event.subProgress != null || event.currentBytes != 0L)) {
            Handler h = new Handler(Looper.getMainLooper());
            h.post(() -> {

                // The cast applies before the division. For example, totalBytes 5,242,880 and
                // currentBytes 1,048,576 give a max of 5120 and a progress of 1024, both in
                // kilobytes.
                int max = (int) event.totalBytes / 1024;
                int progress = (int) event.currentBytes / 1024;

                progressDialog.setIndeterminate(false);
                progressDialog.setMax(max);
                progressDialog.setProgress(progress);
            });
        }
    }

    public void startDownload(List<MediaFile> files, @Nullable DeleteMediaTask.MessageCallback callback) {
        // Sync stays off until one of the exit paths or the cancel listener turns it back on.
        SyncScheduler.getInstance().setSyncEnabled(false);
        this.files = files;
        // The task is started with no arguments, so doInBackground reads the files field instead
        // of its own parameter.
        new DownloadCheckTask(callback).executeOnExecutor(executor);
    }

    public final void showNotEnoughSpaceDialog() {
        DialogParams params = new DialogParams();
        params.iconRes = com.renratro.android.mediabackup.vault.cricket.R.drawable.ic_popup_fail;
        params.title = activity.getString(R.string.multi_select_download_not_enough_space_title);
        params.message = activity.getString(R.string.multi_select_download_not_enough_space_message);
        params.rightButton = activity.getString(R.string.popup_ok_text);
        new ConfirmDialog(activity, null, params).show();

        AnalyticsTracker2.trackError(activity, UIView.DownloadStorageError, screen);
    }

    @SuppressLint("StaticFieldLeak")
    public class DownloadCheckTask extends AsyncTask<MediaFile, Void, DownloadCheckTask.DownloadCheckResult> {

        public DeleteMediaTask.MessageCallback callback;

        public DownloadCheckTask(DeleteMediaTask.MessageCallback callback) {
            this.callback = callback;
        }

        @Override
        public DownloadCheckResult doInBackground(MediaFile... mediaFiles) {
            DownloadCheckResult data = new DownloadCheckResult();

            // check that we are not already on device
            for (MediaFile file : files) {
                if (!file.isOnDevice()) {
                    data.allOnDevice = false;
                    data.bytesNeeded += file.fileSize;
                    file.fileOperation = FileOperation.Download;
                } else {
                    file.fileOperation = FileOperation.None;
                }
            }

            // The marks are written to the database only when at least one file needs downloading
            // and sync is still off.
            if (!data.allOnDevice && !SyncScheduler.getInstance().isSyncEnabled()) {
                FileDatabase fileDatabase = FileDatabase.getInstance(activity);
                fileDatabase.updateFiles(files);
            }

            return data;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            if (showProgress) {
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }
        }

        @Override
        public void onPostExecute(DownloadCheckResult data) {

            // With an empty list, allOnDevice keeps its default of true, so the complete message
            // is shown at once.
            if (data.allOnDevice) {
                DeleteMediaTask.showMessage(activity, R.string.multi_select_download_complete, null);
                finishDownload();
                SyncScheduler.getInstance().setSyncEnabled(true);
                return;
            }

            if (!ConnectivityUtils.isConnected(activity)) {
                AppUtils.showNoNetworkPopup(activity);
                finishDownload();
                // The return sits inside the sync test. If sync is already on at this point, the
                // method goes on to the space check and the download steps.
                if (!SyncScheduler.getInstance().isSyncEnabled()) {
                    SyncScheduler.getInstance().setSyncEnabled(true);
                    return;
                }
            }

            // check that we have enough room to download
            if (SyncUser.getAvailableSize(SyncUser.getStorageRoot()) < data.bytesNeeded) {
                showNotEnoughSpaceDialog();
                finishDownload();
                if (!SyncScheduler.getInstance().isSyncEnabled()) {
                    SyncScheduler.getInstance().setSyncEnabled(true);
                    return;
                }
            }

            AnalyticsTracker2.trackMediaAction(activity, UIEventAction.ActionSave, screen, files, null);
            if (showProgress) {
                // The observer is added only when progress is shown. The receiver removes it
                // either way.
                progressObservable.addObserver(MediaDownloadController.this);
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.renratro.android.mediabackup.vault.activity.action.CloudDownloadSuccess");
            filter.addAction("com.renratro.android.mediabackup.vault.activity.action.CloudDownloadFailed");
            filter.addAction("com.renratro.android.mediabackup.vault.activity.action.CloudDownloadCancelled");
            // The receiver must be registered before the work is enqueued, so that no result
            // broadcast is missed.
            LocalBroadcastManager.getInstance(activity).registerReceiver(completionReceiver, filter);

            JobIntentService.enqueueWork(activity, CloudDownloadService.class, JobSchedulerIds.MediaCloudDownloadService.getJobId(), new Intent(activity, CloudDownloadService.class));

            if (callback != null) {
                callback.onComplete();
            }
        }

        /**
         * Shared by the early exits: it closes the dialog and tells the callback that nothing will
         * be downloaded.
         */
        public final void finishDownload() {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (callback != null) {
                callback.onDismiss();
            }
        }

        public class DownloadCheckResult {
            /**
             * Starts as true and is cleared by the first file not on the device.
             */
            public boolean allOnDevice = true;
            public long bytesNeeded = 0L;
        }
    }
}
