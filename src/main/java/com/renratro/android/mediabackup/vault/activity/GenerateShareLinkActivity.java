/*
 * Turns one or more media files from the launching intent into a shareable collection link and
 * offers it through the system share sheet. onCreate reads the files, the source screen and a
 * local id to highlight, then runs ShareLinkTask on a one-thread executor. The task shows a
 * loading dialog, uploads files that have no remote fileId, swaps in their database rows and asks
 * AlbumApi for the link. On success the URL is copied to the clipboard, a done view shows, and a
 * chooser opens 2.5 seconds later. On failure an error dialog finishes the activity; files and
 * progressDialog are shared by the activity and the task.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.mediabackup.vault.model.CollectionShareItem;
import com.renratro.android.mediabackup.vault.receiver.MediaShareTargetChosenReceiver;
import com.renratro.android.obfuscated.FileDatabase;
import com.renratro.android.obfuscated.MessageDialog;
import com.renratro.android.obfuscated.MessageDialogData;
import com.renratro.android.obfuscated.ThrowbackParams;
import com.renratro.android.obfuscated.SyncNotifier;
import com.renratro.android.obfuscated.LoadingDialog;
import com.renratro.android.obfuscated.RemoteFileFetcher;
import com.renratro.android.obfuscated.MediaFileTags;
import com.renratro.android.obfuscated.AlbumApi;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.FileSyncBackup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GenerateShareLinkActivity extends AppCompatActivity {
    public final Logger logger = LoggerFactory.getLogger(GenerateShareLinkActivity.class);
    /**
     * A single worker thread, so share tasks run one after another rather than on AsyncTask's
     * shared default executor.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * Created in the task's onPreExecute; dismissed by the task, by its cancel listener or in
     * onDestroy, so it never outlives the window.
     */
    public LoadingDialog progressDialog;
    /**
     * Tags every analytics event; when it is Throwback, the parameters of the shared throwback
     * item are added too.
     */
    public UIEventScreen screen;
    /**
     * Local MediaFile.id whose remote fileId becomes highlightVideoFileId; it is 0 when the extra
     * is absent.
     */
    public long highlightLocalId;
    /**
     * Set in onCreate and changed in doInBackground, where entries uploaded by the task are
     * replaced by their database copies.
     */
    public List<MediaFile> files;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            screen = (UIEventScreen) getIntent().getSerializableExtra("com.renratro.android.mediabackup.vault.fragment.extra.UiScreen");
            highlightLocalId = getIntent().getLongExtra("com.renratro.android.mediabackup.vault.activity.extra.HighlightLocalId", 0);
            // With the list flag set, the ParcelableSyncItem extra holds an ArrayList; otherwise
            // it holds one MediaFile, which is wrapped in a one-element list.
            if (getIntent().getBooleanExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", false)) {
                this.files = getIntent().getParcelableArrayListExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem");
            } else {
                this.files = new ArrayList<>(1);
                files.add((MediaFile) getIntent().getParcelableExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem"));
            }
        } catch (ClassCastException ignore) { }

        if (this.files == null) {
            throw new IllegalArgumentException("pass media file as ParcelableSyncItem!!");
        }

        setContentView(R.layout.activity_generate_share_link);
        // Starts only after setContentView, because onPostExecute looks up the done view in this
        // layout.
        new ShareLinkTask(this).executeOnExecutor(executor);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the dialog if the activity is destroyed while the task is still running, so its
        // window is not left attached.
        if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * Non-static, so it reads the activity's files, screen and highlightLocalId directly; the weak
     * reference supplies the context passed to the upload and API helpers.
     */
    @SuppressLint("StaticFieldLeak")
    public class ShareLinkTask  extends AsyncTask<Void,Void,CollectionShareItem> {
        public final WeakReference<Activity> activityRef;

        public ShareLinkTask(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPreExecute() {
            progressDialog = new LoadingDialog(activityRef.get(), com.renratro.android.mediabackup.vault.R.string.throwback_preparing_text, true);
            // Back-press cannot dismiss the dialog; the only way out before completion is the
            // cancel listener below.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            // Logs ShareCancel with upload stats for the current files, cancels the task with
            // interruption, then closes the dialog and finishes. After cancel(true), isCancelled()
            // is true, so doInBackground returns early and AsyncTask calls onCancelled instead of
            // onPostExecute.
            progressDialog.setCancelListener(() -> {
                HashMap<String, String> params = MediaFileTags.buildUploadStats(files);
                if (screen == UIEventScreen.Throwback) {
                    params.putAll( ThrowbackParams.fromItem( ThrowbackActivity.getSharedThrowbackItem() ) );
                }
                AnalyticsTracker2.trackAction(activityRef.get(), UIEventAction.ShareCancel, screen, params);
                cancel(true);
                progressDialog.dismiss();
                GenerateShareLinkActivity.this.finish();
            });
            progressDialog.show();
        }

        @Override
        public CollectionShareItem doInBackground(Void... voids) {
            // If the activity has been collected there is nothing to work for, and null is
            // returned.
            Context context = activityRef.get();
            if (context == null) {
                return null;
            }

            // Only files with no remote fileId need uploading; the others are already on the
            // server.
            List<MediaFile> files2upload = new ArrayList<>(files.size());
            for (MediaFile f: files) {
                if (f.fileId == null) {
                    files2upload.add(f);
                }
            }

            try {
                if (!files2upload.isEmpty()) {
                    FileSyncBackup mUploadHandler = new FileSyncBackup(context, new RemoteFileFetcher(context), null);
                    mUploadHandler.postFiles(files2upload, false);
                    boolean uploaded = false;
                    // Replaces each uploaded file in place with its row reloaded by local id,
                    // keeping the order. For example, [A with fileId, B without] becomes [A, B'],
                    // where B' is B's database row. A missing row leaves B as it was, and B is
                    // then skipped below.
                    for (int i=0; i<files.size(); i++) {
                        MediaFile f = files.get(i);
                        for (MediaFile f2: files2upload) {
                            if (f2.id == f.id) {
                                MediaFile uploadedFile2 = FileDatabase.getInstance(context).getMediaFile(f2.id);
                                if (uploadedFile2 != null) {
                                    files.set(i, uploadedFile2);
                                    uploaded = true;
                                }
                                break;
                            }
                        }
                    }

                    // A sync job is scheduled only when at least one database row was swapped in.
                    if (uploaded) {
                        // if any file was uploaded, trigger a file sync
                        SyncNotifier.scheduleSyncJob(context, "GenerateLink", true, true);
                    }
                }

                // Checked between stages, so a cancel from the dialog stops the work before the
                // network request.
                if (isCancelled()) {
                    return null;
                }
                CollectionShareItem shareItem = new CollectionShareItem();
                shareItem.files = new ArrayList<>(files.size());
                for (MediaFile f : files) {
                    if (isCancelled()) {
                        return null;
                    }
                    // A file still lacking a fileId after the upload step is left out of the link
                    // rather than failing it.
                    if (f.fileId == null) {
                        continue;
                    }
                    shareItem.files.add(f.fileId);
                    // If highlightLocalId is 0 or matches no file, highlightVideoFileId stays
                    // unset.
                    if (f.id == highlightLocalId) {
                        shareItem.highlightVideoFileId = f.fileId;
                    }
                }

                // Nothing shareable, for example when every upload produced no fileId; null leads
                // to the failure dialog.
                if (shareItem.files.isEmpty()) {
                    return null;
                }

                if (isCancelled()) {
                    return null;
                }

                return new AlbumApi(context).getCollectionShareLink(shareItem);
            } catch (Exception e) {
                logger.error("Error posting video file", e);
                return null;
            }
        }

        @Override
        @CallSuper
        public void onPostExecute(CollectionShareItem result) {
            // The dialog is closed first on every path, success or failure.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Activity activity = activityRef.get();
            // Nothing is shown once the activity is gone or the task was cancelled.
            if(activity != null && !isCancelled()) {
                if (result != null && result.shareUrl != null) {
                    // getSystemService, getString and findViewById resolve on the enclosing
                    // activity.
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(ClipData.newPlainText(
                                getString(com.renratro.android.mediabackup.vault.R.string.share_collection_copied_text), result.shareUrl));
                    }

                    HashMap<String, String> params = MediaFileTags.buildUploadStats(files);
                    if (screen == UIEventScreen.Throwback) {
                        params.putAll( ThrowbackParams.fromItem( ThrowbackActivity.getSharedThrowbackItem() ) );
                    }
                    AnalyticsTracker2.trackAction(activityRef.get(), UIEventAction.LinkGenerated, screen, params);

                    // wait about 2.5 seconds to show share dialog
                    View doneView = findViewById(com.renratro.android.mediabackup.vault.R.id.activity_generate_share_link_done);
                    // The done view stays visible through the 2500 ms delay before the chooser
                    // opens.
                    doneView.setVisibility(View.VISIBLE);
                    doneView.postDelayed(()-> {
                                // set up pending share
                                MediaShareTargetChosenReceiver.setPendingShare(null, screen);
                                ComponentName chosenReceiverComponent = new ComponentName(getPackageName(),
                                        MediaShareTargetChosenReceiver.class.getName());
                                // The explicit component sends this broadcast only to
                                // MediaShareTargetChosenReceiver in this package.
                                Intent chosenIntent = new Intent("com.renratro.android.mediabackup.vault.activity.action.ShareReceiveAction");
                                chosenIntent.setComponent(chosenReceiverComponent);
                                PendingIntent chosenPendingIntent = PendingIntent.getBroadcast(activity, 0,
                                        chosenIntent, 0);
                                // When the user picks a target, the chooser reports it through the
                                // PendingIntent's IntentSender, which sends chosenIntent to the
                                // receiver.
                                Intent shareIntent = Intent.createChooser(
                                        ShareCompat.IntentBuilder.from(activity)
                                                .setText(result.shareUrl)
                                                .setType("text/plain")
                                                .getIntent(),
                                        activity.getString(com.renratro.android.mediabackup.vault.R.string.share_collection_title),
                                        chosenPendingIntent.getIntentSender());
                                startActivity(shareIntent);
                                // Finishing right after startActivity leaves only the chooser on
                                // screen.
                                GenerateShareLinkActivity.this.finish();

                            },2500
                    );
                } else {
                    HashMap<String, String> params = MediaFileTags.buildUploadStats(files);
                    if (screen == UIEventScreen.Throwback) {
                        params.putAll( ThrowbackParams.fromItem( ThrowbackActivity.getSharedThrowbackItem() ) );
                    }
                    AnalyticsTracker2.trackError(activityRef.get(), UIView.LinkGenerationFailed, screen, (HashMap) null);

                    MessageDialogData viewObject = new MessageDialogData();
                    viewObject.iconResId = R.drawable.ic_popup_error;
                    viewObject.title = activity.getString(com.renratro.android.mediabackup.vault.R.string.throwback_generate_link_failed_title);
                    viewObject.message = activity.getString(com.renratro.android.mediabackup.vault.R.string.throwback_video_generation_failed_message);
                    viewObject.positiveButtonText = activity.getString(com.renratro.android.mediabackup.vault.R.string.throwback_button_okay);

                    // Both dismiss and cancel finish the activity, so the user is never left on
                    // the bare layout.
                    AlertDialog dialog = new MessageDialog(activity, null, viewObject);
                    dialog.setOnDismissListener(dialogInterface -> GenerateShareLinkActivity.this.finish());
                    dialog.setOnCancelListener(dialogInterface -> GenerateShareLinkActivity.this.finish());
                    dialog.show();
                }
            }
        }
    }
}
