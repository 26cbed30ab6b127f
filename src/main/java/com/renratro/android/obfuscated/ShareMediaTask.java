/*
 * Turns a list of media files into content uris and hands them to the system share chooser. share
 * and shareVideo both start a PrepareTask on the shared thread pool. The task shows an optional
 * cancellable dialog, resolves each file to a local File in the background and maps it through the
 * app's FileProvider, then builds a single or multiple send intent on the main thread. Any failure
 * or cancel makes the background step return null, which ends in a no-network or generic error
 * popup instead of the chooser. Before the chooser opens, the files and screen are parked in
 * MediaShareTargetChosenReceiver so the broadcast sent on a pick can be matched to them.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.GenerateShareLinkActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.receiver.MediaShareTargetChosenReceiver;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shares media files with another app through the system chooser. Files on the device are shared
 * from where they are; a file only on the cloud is shared from the temporary copy the full-screen
 * viewer keeps, and is downloaded into it first when there is none. MediaShareTargetChosenReceiver
 * records the app the user picks.
 */
public class ShareMediaTask {

    public static final Logger logger = LoggerFactory.getLogger(ShareMediaTask.class);

    public final Activity activity;
    /**
     * When false, onPreExecute shows no dialog, so the share cannot be cancelled from the UI.
     */
    public final boolean showProgress;
    /**
     * Carried into the share-link screen, every analytics event and the chooser receiver.
     */
    public final UIEventScreen screen;

    public ShareMediaTask(@NonNull Activity activity, boolean showProgress, UIEventScreen screen) {
        this.activity = activity;
        this.showProgress = showProgress;
        this.screen = screen;
    }

    /**
     * Shares the files, each with its own type.
     */
    public void share(@NonNull List<MediaFile> files) {
        // asVideo is false here, so the MIME type comes from each file's record through
        // getShareType.
        new PrepareTask(files, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shares the one file with the given local id, such as a video the app has just made, whose
     * record may not hold its type yet, as a video whatever its record says. When no file has
     * that id, all of them are shared. With asLink the files go out as a link to them instead,
     * that file as its highlight, which GenerateShareLinkActivity makes once they are backed up.
     */
    public void shareVideo(@NonNull List<MediaFile> files, boolean asLink, long mediaFileId) {
        // The link path starts GenerateShareLinkActivity directly and never runs PrepareTask, so
        // this method downloads nothing; every file is passed, not just the one with the id.
        if (asLink) {
            activity.startActivity(new Intent(activity, GenerateShareLinkActivity.class)
                    .putExtra("com.renratro.android.mediabackup.vault.fragment.extra.UiScreen", screen)
                    .putExtra("com.renratro.android.mediabackup.vault.activity.extra.HighlightLocalId", mediaFileId)
                    .putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", true)
                    .putParcelableArrayListExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", new ArrayList<>(files)));
            return;
        }
        // Capacity one, because the loop stops at the first match: at most one file is picked even
        // when ids repeat.
        List<MediaFile> selected = new ArrayList<>(1);
        for (MediaFile file : files) {
            if (file.id == mediaFileId) {
                selected.add(file);
                break;
            }
        }
        new PrepareTask(selected.isEmpty() ? files : selected, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The MIME type the chooser offers the files under: the common type of them all, or the main
     * type they share, such as "image/*" for a jpeg and a png, or any type for photos with videos.
     */
    @NonNull
    public static String getShareType(@NonNull List<MediaFile> files, boolean asVideo) {
        if (asVideo) {
            return "video/*";
        }
        String type = null;
        for (MediaFile file : files) {
            // A missing fileType is guessed from isVideo as a wildcard of its main type.
            String fileType = file.fileType != null ? file.fileType : (file.isVideo() ? "video/*" : "image/*");
            if (type == null) {
                type = fileType;
            } else if (!type.equals(fileType)) {
                // Keeps the main type with its slash, for example "image/" from "image/jpeg".
                String mainType = type.substring(0, type.indexOf('/') + 1);
                type = fileType.startsWith(mainType) ? mainType + "*" : "*/*";
            }
        }
        return type != null ? type : "*/*";
    }

    /**
     * Finds or fetches a local copy of every file, then opens the chooser. Fetching can take a
     * while for videos, so the progress dialog offers a cancel button.
     */
    @SuppressLint("StaticFieldLeak")
    public class PrepareTask extends AsyncTask<Void, Void, ArrayList<Uri>> implements MediaDownloader.DownloadUtils.CancelSignal {

        public final List<MediaFile> files;
        public final boolean asVideo;
        /**
         * Holds the application context for the background step; the activity itself is reached
         * through the outer instance.
         */
        public final WeakReference<Context> contextRef;
        /**
         * Stays null when showProgress is false, which is why dismissProgress checks for null.
         */
        public LoadingDialog progressDialog;

        public PrepareTask(@NonNull List<MediaFile> files, boolean asVideo) {
            this.files = files;
            this.asVideo = asVideo;
            this.contextRef = new WeakReference<>(activity.getApplicationContext());
        }

        @Override
        public void onPreExecute() {
            if (!showProgress) {
                return;
            }
            progressDialog = new LoadingDialog(activity, R.string.share_preparing_text, true);
            // Back presses and outside taps do not close the dialog; only its cancel listener
            // does.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelListener(() -> {
                // cancel(false) does not interrupt the background thread. doInBackground checks
                // isCancelled before each file, and AsyncTask then calls onCancelled instead of
                // onPostExecute, so no chooser opens.
                cancel(false);
                AnalyticsTracker2.trackAction(activity, UIEventAction.ShareCancel, screen, (Map<String, String>) null);
                dismissProgress();
            });
            progressDialog.show();
        }

        /**
         * The content uris of the local copies, or null when a copy could not be had, for example
         * without network, or when the share was cancelled.
         */
        @Override
        public ArrayList<Uri> doInBackground(Void... voids) {
            // Null once the application context has been collected; onPostExecute then shows an
            // error popup.
            Context context = contextRef.get();
            if (context == null) {
                return null;
            }
            // All or nothing: a single file without a local copy or uri aborts the whole share
            // with null.
            ArrayList<Uri> uris = new ArrayList<>(files.size());
            for (MediaFile file : files) {
                if (isCancelled()) {
                    return null;
                }
                File local = getLocalCopy(context, file);
                if (local == null) {
                    logger.warn("No local copy to share of file " + file.fileName);
                    return null;
                }
                try {
                    // The authority is the package name plus ".fileprovider"; getUriForFile throws
                    // IllegalArgumentException for a file outside the provider's configured paths.
                    uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", local));
                } catch (IllegalArgumentException e) {
                    logger.warn("File " + local.getPath() + " is outside the shared folders", e);
                    return null;
                }
            }
            return uris;
        }

        @Nullable
        public final File getLocalCopy(@NonNull Context context, @NonNull MediaFile file) {
            if (file.isOnDevice()) {
                // A device file is shared straight from its stored path.
                return new File(file.path);
            }
            // A valid temp copy from an earlier view or download is reused without going to the
            // network.
            if (!MediaDownloader.DownloadUtils.isTempFileValid(context, file)) {
                // Without a cloud fileId or a connection no download is tried, and the whole share
                // fails.
                if (file.fileId == null || !ConnectivityUtils.isConnected(context)) {
                    return null;
                }
                // The validity check right after this call relies on the download having finished
                // by the time it returns; this task is passed as its CancelSignal.
                MediaDownloader.DownloadUtils.downloadTo(context, file, this, false);
                // downloadTo gives the temp file back even when the download failed, so the copy
                // is checked against the record before it is shared.
                if (!MediaDownloader.DownloadUtils.isTempFileValid(context, file)) {
                    return null;
                }
            }
            return MediaDownloader.DownloadUtils.getTempFile(context, file);
        }

        @Override
        public void onCancelled(ArrayList<Uri> uris) {
            // Also covers a cancel that did not come from the dialog; dismissProgress does nothing
            // if the cancel listener already closed it.
            dismissProgress();
        }

        @Override
        public void onPostExecute(ArrayList<Uri> uris) {
            dismissProgress();
            // The screen may have closed while files were downloading, so no popup or chooser is
            // started on a finishing activity.
            if (activity.isFinishing()) {
                return;
            }
            // Null stands for a cancel, a lost context, a missing copy and a uri failure alike.
            // Connectivity at this moment picks the popup, so a download that failed while online
            // shows the generic error.
            if (uris == null || uris.isEmpty()) {
                if (!ConnectivityUtils.isConnected(activity)) {
                    AppUtils.showNoNetworkPopup(activity);
                } else {
                    DialogParams params = new DialogParams();
                    params.iconRes = com.renratro.android.mediabackup.vault.cricket.R.drawable.ic_popup_fail;
                    params.message = activity.getString(R.string.generic_error_body);
                    params.rightButton = activity.getString(R.string.popup_ok_text);
                    new ConfirmDialog(activity, null, params).show();
                }
                return;
            }

            Intent shareIntent;
            // ACTION_SEND takes a single stream uri; several need ACTION_SEND_MULTIPLE with a
            // list.
            if (uris.size() == 1) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            } else {
                shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }
            shareIntent.setType(getShareType(files, asVideo));
            // Lets the chosen app read the content uris without holding a storage permission of
            // its own.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The receiver learns the files and screen here and the picked app from the chooser.
            MediaShareTargetChosenReceiver.setPendingShare(files, screen);
            Intent chosenIntent = new Intent("com.renratro.android.mediabackup.vault.activity.action.ShareReceiveAction");
            chosenIntent.setComponent(new ComponentName(activity.getPackageName(), MediaShareTargetChosenReceiver.class.getName()));
            // Request code 0 with FLAG_UPDATE_CURRENT matches one PendingIntent across shares; the
            // shared files reach the receiver through setPendingShare rather than through this
            // intent.
            PendingIntent chosenPendingIntent = PendingIntent.getBroadcast(activity, 0, chosenIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The three-argument createChooser sends chosenIntent through its IntentSender when
            // the user picks an app.
            activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_intent_chooser_title),
                    chosenPendingIntent.getIntentSender()));
            // Tracked as soon as the chooser opens, whether or not the user then picks an app.
            AnalyticsTracker2.trackMediaAction(activity, UIEventAction.ActionShare, screen, files, null);
        }

        public final void dismissProgress() {
            // Does nothing when no dialog was made or it is already gone, so the cancel listener,
            // onCancelled and onPostExecute may all call it.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        /**
         * A share that is cancelled leaves no half-downloaded copy behind.
         */
        @Override
        public boolean shouldDeleteTempFile() {
            return true;
        }
    }
}
