/*
 * Drives deleting media files from the device, the cloud, or both, from the prompt to the finished
 * background work. showDeleteOptions scans the selection and offers a bottom sheet of choices.
 * onDeleteOptionSelected then routes the choice, through confirmNotBackedUp or
 * confirmDeleteForever when needed, to trashFiles or deleteFromDevice. Both start an AsyncTask on
 * one shared single-thread executor. TrashTask marks files as trashed, and DeviceDeleteTask
 * removes only local copies. Each task writes the files to FileDatabase, may start the
 * free-up-space size job, waits for a minimum duration, then dismisses its progress dialog, runs
 * the callback, and sends local broadcasts and analytics on the main thread.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.http.CloudTrashService;
import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.analytics.UIEvent;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.mediabackup.vault.service.DBAccessService;
import com.renratro.android.mediabackup.vault.service.JobSchedulerIds;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DeleteController {
    /**
     * One worker thread shared by every controller, so delete tasks run one at a time in the order
     * they were submitted.
     */
    public static final Executor EXECUTOR = Executors.newFixedThreadPool(1);
    public final Activity activity;
    public final UIEventScreen screen;
    /**
     * When false, the tasks still build their LoadingDialog but never show it; dismissal checks
     * isShowing, so that case is harmless.
     */
    public final boolean showProgress;

    public DeleteController(@NonNull Activity activity, boolean showProgress, UIEventScreen screen) {
        this.activity = activity;
        this.screen = screen;
        this.showProgress = showProgress;
    }

    /**
     * Asks for confirmation and, if confirmed, runs a permanent trash, so device copies are
     * deleted as well as the files being marked as trashed.
     */
    public final void confirmDeleteForever(final List<MediaFile> files, @Nullable final DeleteMediaTask.DeleteCallback callback) {
        DialogParams params = new DialogParams();
        params.iconRes = R.drawable.ic_popup_trash;
        // The plural strings are used for more than one file; a single file gets a photo or video
        // title. An empty list sets neither title nor message.
        if (files.size() > 1) {
            params.title = activity.getString(com.renratro.android.mediabackup.vault.R.string.multi_delete_forever_title);
            params.message = activity.getString(com.renratro.android.mediabackup.vault.R.string.multi_delete_forever_message,
                    activity.getString(com.renratro.android.mediabackup.vault.R.string.app_name));
        } else if (files.size() == 1) {
            params.message = activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_forever_message,
                    activity.getString(com.renratro.android.mediabackup.vault.R.string.app_name));
            params.title = activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_forever_title,
                    (files.get(0).isPhoto() ? activity.getString(com.renratro.android.mediabackup.vault.R.string.photo) :
                            activity.getString(com.renratro.android.mediabackup.vault.R.string.video)));
        }
        params.rightButton = activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_forever_right_button);
        params.leftButton = activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_forever_left_button);

        ConfirmDialog dialog = new ConfirmDialog(activity, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // The click is logged with no screen, unlike the other events here, which pass the
                // controller's screen.
                AnalyticsTracker2.trackClick(activity, UIView.DeviceAndCloudTrash, (UIEventScreen) null);
                trashFiles(files, true, UIEventAction.DeviceAndCloudTrash, callback);
            }
        }, params);
        dialog.show();
    }

    /**
     * Builds the bottom sheet from what the selection contains. For example, device-only files
     * give [device]; cloud-only files give [cloud]; a mix gives [device, cloud, both]. If nothing
     * qualifies, no sheet is shown.
     */
    public void showDeleteOptions(final List<MediaFile> files, @Nullable final DeleteMediaTask.DeleteCallback callback) {
        List<String> options = new ArrayList<>(2);
        final String deleteFromDevice = activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_from_device);
        final String deleteFromCloud = activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_from_cloud,
                activity.getString(com.renratro.android.mediabackup.vault.R.string.app_name));
        final String deleteFromBoth = activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_from_both);
        String note = null;
        UIView screenEvent = null;
        boolean onDevice = false;
        boolean onCloud = false;
        boolean isForUpload = false;

        // Only files whose path is under emulated storage count as deletable from the device.
        // isForUpload does not change the options; it only decides later whether the not-backed-up
        // warning appears.
        for (MediaFile file : files) {
            if (!onDevice && file.isOnDevice() && isOnEmulatedPath(file)) {
                onDevice = true;
            }
            if (!onCloud && file.isOnCloud()) {
                onCloud = true;
            }
            if (!isForUpload && file.isForUpload()) {
                isForUpload = true;
            }
            // Stops scanning once all three flags are set, because no later file can change them.
            if (onCloud && onDevice && isForUpload) {
                break;
            }
        }

        if (onDevice) {
            options.add(deleteFromDevice);
            note = activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_from_device_note,
                    activity.getString(com.renratro.android.mediabackup.vault.R.string.app_name));
            screenEvent = UIView.DeviceDelete;
        }

        // When both device and cloud apply, this note and event are overwritten again just below,
        // so only the last matching case decides what the sheet shows and logs.
        if (onCloud) {
            options.add(deleteFromCloud);
            note = activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_from_cloud_note,
                    activity.getString(com.renratro.android.mediabackup.vault.R.string.app_name));
            screenEvent = UIView.CloudTrash;
        }

        // Exactly two options means both device and cloud matched, so the combined choice is added
        // as a third.
        if (options.size() == 2) {
            options.add(deleteFromBoth);
            note = activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_from_both_note);
            screenEvent = UIView.DeviceAndCloudTrash;
        }

        if (options.size() > 0) {
            View view = activity.getLayoutInflater().inflate(R.layout.delete_options, null);
            RecyclerView list = view.findViewById(com.renratro.android.mediabackup.vault.R.id.delete_options_list);
            list.setHasFixedSize(true);
            list.setLayoutManager(new LinearLayoutManager(activity));

            final BottomSheetDialog dialog = new BottomSheetDialog(activity);
            dialog.setContentView(view);
            // The sheet's behavior comes from the content view's parent, which exists only after
            // setContentView. onDeleteOptionSelected uses it to hide the sheet.
            final BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());

            TextView noteTextView = view.findViewById(com.renratro.android.mediabackup.vault.R.id.delete_note);
            noteTextView.setText(note);

            // The loop variable is copied to a final local so the anonymous listener can capture
            // it.
            final boolean forUpload = isForUpload;
            DeleteOptionsAdapter.ItemClickListener listener = new DeleteOptionsAdapter.ItemClickListener() {
                @Override
                public void onDeleteOptionSelected(@NonNull String selectedOption) {
                    // The label strings are passed along because the selection is identified by
                    // comparing the clicked text against them.
                    DeleteController.this.onDeleteOptionSelected(behavior, deleteFromCloud, forUpload, files, callback,
                            deleteFromDevice, deleteFromBoth, selectedOption);
                }
            };
            list.setAdapter(new DeleteOptionsAdapter(options, listener));

            View cancelButton = view.findViewById(com.renratro.android.mediabackup.vault.R.id.delete_cancel_button);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // screenEvent matches the last option block that ran: DeviceDelete, CloudTrash or
            // DeviceAndCloudTrash.
            AnalyticsTracker2.trackEvent(activity, screenEvent, UIEvent.DialogShown, null, screen, null, null);

            dialog.show();
        }
    }

    /**
     * Runs from the tasks' doInBackground, that is, on the executor thread. It enqueues the
     * DBAccessService job only while the FirstFreeUpSpaceDone setting is still false.
     */
    public final void startFreeUpSpaceSizeUpdate() {
        boolean isFirstFreeUpSpaceDone = (Boolean) UISetting.FirstFreeUpSpaceDone.getValue(activity);

        if (!isFirstFreeUpSpaceDone) {
            Intent intent = new Intent(activity, DBAccessService.class);
            intent.setAction("com.renratro.android.mediabackup.vault.service.action.SetFreeUpSpaceSize");
            JobIntentService.enqueueWork(activity, DBAccessService.class,
                    JobSchedulerIds.DBAccessService.getJobId(),
                    intent);
        }
    }

    /**
     * Removes local copies only. It reuses TrashTask's progress dialog, cancel handling and
     * minimum wait, but replaces the background work and the result handling.
     */
    @SuppressLint("StaticFieldLeak")
    public class DeviceDeleteTask extends TrashTask {
        /**
         * The files whose device delete reported success. Sent on the device-deleted broadcast,
         * and possibly smaller than the selection.
         */
        public ArrayList<MediaFile> deletedFiles;

        public DeviceDeleteTask(@Nullable DeleteMediaTask.DeleteCallback callback, UIEventAction action) {
            super(callback, action);
        }

        @Override
        public ArrayList<MediaFile> doInBackground(MediaFile... mediaFiles) {
            long startTime = System.currentTimeMillis();

            List<MediaFile> collection = Arrays.asList(mediaFiles);
            ArrayList<MediaFile> updatedFiles = new ArrayList<>(mediaFiles.length);
            MediaIndexer indexer = new MediaIndexer(activity);
            // Upload statistics are taken before anything is deleted, so the analytics event in
            // onPostExecute reflects the files' state beforehand.
            itemMap = MediaFileTags.buildUploadStats(collection);
            deletedFiles = new ArrayList<>(mediaFiles.length);
            totalSize = 0;

            boolean onDevice = false;

            for (MediaFile file : mediaFiles) {
                if (file.isOnDevice()) {
                    // totalSize counts only files that were actually removed. For example, 3 MB
                    // and 5 MB files where only the first succeeds give 3 MB.
                    if (indexer.deleteFromDevice(file)) {
                        deletedFiles.add(file);
                        totalSize = totalSize + file.fileSize;
                    }
                    // Checked after the delete attempt, so it sees whatever state the attempt
                    // left. The file goes into the result only when it no longer exists on the
                    // device or in the cloud.
                    if (!file.isOnDevice() && !file.isOnCloud()) {
                        updatedFiles.add(file);
                    }
                    onDevice = true;
                }
                // Every file passed in, on the device or not, has its pending operation cleared,
                // and the whole collection is saved below.
                file.fileOperation = FileOperation.None;
            }

            FileDatabase.getInstance(activity).updateFiles(collection);

            // The free-up-space size update is requested only if at least one selected file was on
            // the device.
            if (onDevice) {
                startFreeUpSpaceSizeUpdate();
            }
            // Keeps the background work at no less than 650 ms, so the dialog is dismissed no
            // sooner than that.
            waitMinimumDuration(startTime);

            return updatedFiles;
        }

        @Override
        public void onPostExecute(ArrayList<MediaFile> files) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            //Filter the ignored list
            Iterator<MediaFile> iterator = files.iterator();
            // The list is modified in place, so ids in SyncIgnoreList are removed from both the
            // broadcast and the analytics below.
            while (iterator.hasNext()) {
                MediaFile mediaFile = iterator.next();
                if (SyncIgnoreList.getInstance().isIgnored(mediaFile.id)) {
                    iterator.remove();
                }
            }
            // Unlike TrashTask, the callback runs even when no file was fully removed.
            if (callback != null) {
                callback.onComplete(action);
            }
            // Sent only for files that are now gone everywhere, carrying the action.
            if (!files.isEmpty()) {
                Intent intent = new Intent("com.renratro.android.home.intent.sync.action.SyncItemDeleted");
                intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", true);
                intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", files);
                intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DeleteUiEventAction", action);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }

            // Always sent, even when deletedFiles is empty, with the successfully removed files
            // and their summed byte size.
            Intent deviceDeleteIntent = new Intent("com.renratro.android.home.intent.sync.action.SyncItemDeletedFromDevice");
            deviceDeleteIntent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", true);
            deviceDeleteIntent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", deletedFiles);
            deviceDeleteIntent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncSizeInBytes", totalSize);
            deviceDeleteIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DeleteUiEventAction", action);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(deviceDeleteIntent);

            AnalyticsTracker2.trackEvent(activity, null, UIEvent.ActionPerformed, action, screen, itemMap, files);
        }
    }

    /**
     * Marks files as trashed and, when permanent is set, also deletes their device copies. Also
     * the base class for DeviceDeleteTask.
     */
    @SuppressLint("StaticFieldLeak")
    public class TrashTask extends AsyncTask<MediaFile, Void, ArrayList<MediaFile>> {
        public DeleteMediaTask.DeleteCallback callback;
        public HashMap<String, String> itemMap;
        public LoadingDialog progressDialog;
        public UIEventAction action;
        /**
         * Set by trashFiles after construction and before execution. It is read only in
         * doInBackground.
         */
        public boolean permanent;
        /**
         * Sum of fileSize over the processed files. It is written on the worker thread and read in
         * onPostExecute, after doInBackground has finished.
         */
        public long totalSize;

        public TrashTask(@Nullable DeleteMediaTask.DeleteCallback callback, UIEventAction action) {
            this.callback = callback;
            this.action = action;
        }

        @Override
        public void onCancelled() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }


        @Override
        public void onPreExecute() {
            // Runs on the main thread before the background work, so progressDialog exists before
            // onPostExecute or onCancelled can dismiss it.
            progressDialog = new LoadingDialog(activity, com.renratro.android.mediabackup.vault.R.string.multi_select_deleting, false);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            if (showProgress) {
                progressDialog.show();
            }
        }

        /**
         * Sleeps for whatever remains of 650 ms since startTime. For example, work that took 200
         * ms sleeps 450 ms, and work that took 700 ms does not sleep. An interrupt ends the wait
         * early.
         */
        @WorkerThread
        public void waitMinimumDuration(long startTime) {
            long duration = System.currentTimeMillis() - startTime;
            if (duration < 650L) {
                try {
                    Thread.sleep(650L - duration);
                } catch (InterruptedException e) {
                    //ignore
                }
            }
        }

        /**
         * Every input file is counted in totalSize and returned, so the result is empty only when
         * no files were passed.
         */
        @Override
        public ArrayList<MediaFile> doInBackground(MediaFile... mediaFiles) {
            long startTime = System.currentTimeMillis();

            ArrayList<MediaFile> updatedFiles = new ArrayList<>(mediaFiles.length);
            CloudSyncScheduler scheduler = new CloudSyncScheduler(activity);
            List<MediaFile> collection = Arrays.asList(mediaFiles);
            itemMap = MediaFileTags.buildUploadStats(collection);
            MediaIndexer indexer = new MediaIndexer(activity);
            totalSize = 0;

            for (MediaFile file : mediaFiles) {
                // Device copies are deleted only for permanent trashing. The result of the delete
                // is not checked, and the file is marked trashed either way.
                if (permanent && file.isOnDevice()) {
                    indexer.deleteFromDevice(file);
                }
                file.fileState = FileState.TRASHED;
                file.fileOperation = FileOperation.Trash;
                totalSize = totalSize + file.fileSize;
                // Cached local artifacts, the temp download file and the thumbnail, are removed
                // for every trashed file.
                MediaDownloader.DownloadUtils.deleteTempFile(activity, file);
                scheduler.deleteThumbnail(file);
                updatedFiles.add(file);
            }
            // Persisting the TRASHED state and Trash operation is what the CloudTrashService job,
            // enqueued in onPostExecute, would act on.
            if (!updatedFiles.isEmpty()) {
                FileDatabase.getInstance(activity).updateFiles(updatedFiles);
                startFreeUpSpaceSizeUpdate();
            }
            waitMinimumDuration(startTime);

            return updatedFiles;
        }

        @Override
        public void onPostExecute(ArrayList<MediaFile> files) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Analytics is logged before the empty check, so an empty run is still reported.
            AnalyticsTracker2.trackEvent(activity, null, UIEvent.ActionPerformed, action, screen, itemMap, files);

            // With no files, the cloud job, the callback and the broadcast are all skipped.
            if (files.isEmpty()) {
                return;
            }

            JobIntentService.enqueueWork(activity, CloudTrashService.class, 10101,
                    new Intent(activity, CloudTrashService.class));

            if (callback != null) {
                callback.onComplete(action);
            }

            Intent intent = new Intent("com.renratro.android.home.intent.sync.action.SyncItemDeleted");
            intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", true);
            intent.putParcelableArrayListExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", files);
            intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncSizeInBytes", totalSize);
            intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DeleteUiEventAction", action);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    /**
     * The list is turned into an array because AsyncTask takes varargs. The task is queued on the
     * shared executor behind any running delete.
     */
    public final void trashFiles(List<MediaFile> files, boolean permanent, final UIEventAction action, @Nullable DeleteMediaTask.DeleteCallback callback) {
        final TrashTask task = new TrashTask(callback, action);
        task.permanent = permanent;

        task.executeOnExecutor(EXECUTOR, files.toArray(new MediaFile[files.size()]));
    }

    /**
     * Always tagged as DeviceDelete, whichever path led here.
     */
    public final void deleteFromDevice(List<MediaFile> files, @Nullable DeleteMediaTask.DeleteCallback callback) {
        DeviceDeleteTask deviceDeleteTask = new DeviceDeleteTask(callback, UIEventAction.DeviceDelete);
        deviceDeleteTask.executeOnExecutor(EXECUTOR, files.toArray(new MediaFile[files.size()]));
    }

    /**
     * A plain substring match on the path, and a null path counts as not emulated. For example,
     * /storage/emulated/0/DCIM/a.jpg matches.
     */
    public final boolean isOnEmulatedPath(@NonNull MediaFile localMediaFile) {
        String path = localMediaFile.path;
        return path != null && path.contains("emulated");
    }

    /**
     * The sheet is hidden first, then the choice is matched by label text. When some files are
     * pending upload, the not-backed-up warning comes first, and confirming it runs the same
     * action.
     */
    public void onDeleteOptionSelected(BottomSheetBehavior behavior, final String deleteFromCloud, final boolean isForUpload,
                                       final List<MediaFile> files, final DeleteMediaTask.DeleteCallback callback,
                                       final String deleteFromDevice, final String deleteFromBoth, String selectedOption) {
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        if (selectedOption.equals(deleteFromCloud)) {
            if (isForUpload) {
                confirmNotBackedUp(files, UIEventAction.CloudTrash, new Runnable() {
                    @Override
                    public void run() {
                        trashFiles(files, false, UIEventAction.CloudTrash, callback);
                    }
                });
            } else {
                trashFiles(files, false, UIEventAction.CloudTrash, callback);
            }
        } else if (selectedOption.equals(deleteFromDevice)) {
            if (isForUpload) {
                confirmNotBackedUp(files, UIEventAction.DeviceDelete, new Runnable() {
                    @Override
                    public void run() {
                        deleteFromDevice(files, callback);
                    }
                });
            } else {
                deleteFromDevice(files, callback);
            }
        } else if (selectedOption.equals(deleteFromBoth)) {
            // Device-and-cloud with pending uploads trashes permanently straight after the
            // warning. Without pending uploads, it goes to the delete-forever confirmation
            // instead, so exactly one confirmation is shown either way.
            if (isForUpload) {
                confirmNotBackedUp(files, UIEventAction.DeviceAndCloudTrash, new Runnable() {
                    @Override
                    public void run() {
                        trashFiles(files, true, UIEventAction.DeviceAndCloudTrash, callback);
                    }
                });
            } else {
                confirmDeleteForever(files, callback);
            }
        }
    }

    /**
     * Warns that some files are not backed up and runs confirmAction only if the user confirms.
     * Cancelling does nothing but log the event.
     */
    public final void confirmNotBackedUp(List<MediaFile> files, @NonNull UIEventAction action, @NonNull final Runnable confirmAction) {
        DialogParams params = new DialogParams();
        params.iconRes = R.drawable.ic_popup_trash;
        // The message defaults to the both text and is replaced for CloudTrash or DeviceDelete.
        // Any other action, such as DeviceAndCloudTrash, keeps the both text.
        if (files.size() > 1) {
            params.title = activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_not_backed_up_title_multi);
            params.message = activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_not_backed_up_message_both_multi);

            if (action == UIEventAction.CloudTrash) {
                params.message = activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_not_backed_up_message_cloud_multi);
            } else if (action == UIEventAction.DeviceDelete) {
                params.message = activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_not_backed_up_message_device_multi);
            }

        } else {
            params.message = activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_not_backed_up_message_both_single);
            params.title = activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_not_backed_up_title_single,
                    (files.get(0).isPhoto() ? activity.getString(com.renratro.android.mediabackup.vault.R.string.photo) :
                            activity.getString(com.renratro.android.mediabackup.vault.R.string.video)));
            if (action == UIEventAction.CloudTrash) {
                params.message = activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_not_backed_up_message_cloud_single);
            } else if (action == UIEventAction.DeviceDelete) {
                params.message = activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_not_backed_up_message_device_single);
            }
        }
        params.rightButton = activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_not_backed_up_right_button);
        params.leftButton = activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_forever_left_button);

        // Stats are computed when the dialog opens, so the confirm and cancel events report the
        // same tags.
        final HashMap<String, String> tags = MediaFileTags.buildUploadStats(files);

        AnalyticsTracker2.trackEvent(activity, UIView.ItemsNotBackedUpDelete, UIEvent.DialogShown, null, screen, null, null);

        ConfirmDialog dialog = new ConfirmDialog(activity, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // The delete runs before the DeleteAnyways event is logged.
                confirmAction.run();
                AnalyticsTracker2.trackEvent(activity, null, UIEvent.ActionPerformed, UIEventAction.DeleteAnyways, screen, tags, null);
            }

            @Override
            public void onCancel() {
                AnalyticsTracker2.trackEvent(activity, null, UIEvent.ActionPerformed, UIEventAction.DeleteAnywaysCancel, screen, tags, null);
            }
        }, params);
        dialog.show();
    }
}
