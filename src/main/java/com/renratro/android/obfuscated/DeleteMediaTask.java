/*
 * Bundles per-screen media actions behind one object built from an activity, a progress flag and
 * the analytics screen. The DeleteController is made at construction, the MediaDownloadController
 * on the first download and a ShareMediaTask on each share. Single-file overloads wrap the file in
 * a one-item list and call the list version. The static half shows self-closing AlertDialog
 * messages, and currentMessage tracks at most one of them. Each new message first takes the
 * previous one down. However a message goes, whether by timer, tap, back key or dismissMessage,
 * its dismiss listener runs, and that runs the caller's follow-up.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The actions a screen offers on the media files the user picked: delete, download to the device
 * and share. Deleting goes through DeleteController, downloading through MediaDownloadController
 * and sharing through ShareMediaTask; this class only hands the files on and reports back.
 *
 * It also shows the short messages that confirm such an action, such as "Download complete":
 * a popup that closes by itself after a moment and then runs what the caller wants done next.
 */
public class DeleteMediaTask {

    /**
     * How long a confirmation message stays up when the caller names no duration.
     */
    public static final long DEFAULT_MESSAGE_DURATION = 2000L;

    /**
     * The message on screen, so a screen that closes can take it down first.
     */
    public static WeakReference<AlertDialog> currentMessage;

    /**
     * Kept for the controllers and share tasks made later, which all get the same activity,
     * progress flag and screen.
     */
    public final Activity activity;
    public final boolean showProgress;
    public final UIEventScreen screen;
    public final DeleteController deleteController;
    /**
     * Null until getDownloadController first runs, which is why it is not final.
     */
    public MediaDownloadController downloadController;

    /**
     * @param showProgress whether the actions show a progress dialog while they work
     * @param screen       the screen the actions are reported under
     */
    public DeleteMediaTask(Activity activity, boolean showProgress, UIEventScreen screen) {
        this.activity = activity;
        this.showProgress = showProgress;
        this.screen = screen;
        this.deleteController = new DeleteController(activity, showProgress, screen);
    }

    /**
     * Offers the places the files can be deleted from: the device, the cloud or both, whichever
     * apply to them. The callback hears which one was used once the delete is done.
     */
    public void delete(@NonNull List<MediaFile> files, @Nullable DeleteCallback callback) {
        deleteController.showDeleteOptions(files, callback);
    }

    public void delete(@NonNull MediaFile file, @Nullable DeleteCallback callback) {
        List<MediaFile> files = new ArrayList<>(1);
        files.add(file);
        delete(files, callback);
    }

    /**
     * Deletes the files from the device and the cloud at once, without offering the places; for
     * screens that have already asked, such as the storage clean-up.
     */
    public void deleteFiles(@NonNull List<MediaFile> files, @Nullable DeleteCallback callback) {
        // The action passed here is DeviceAndCloudTrash, the one getDeleteMessage maps to the
        // deleted-from-both message.
        deleteController.trashFiles(files, true, UIEventAction.DeviceAndCloudTrash, callback);
    }

    /**
     * Downloads the files not on the device yet. The callback hears whether the download was
     * started in the background or ended at once, for example because every file was already on
     * the device.
     */
    public void download(@NonNull List<MediaFile> files, @Nullable MessageCallback callback) {
        getDownloadController().startDownload(files, callback);
    }

    /**
     * Downloads one file, telling the callback when the download starts in the background and
     * when it is over, whatever its outcome.
     */
    public void download(@NonNull MediaFile file, @Nullable final DownloadCallback callback) {
        List<MediaFile> files = new ArrayList<>(1);
        files.add(file);
        // Adapts the list callback to the single-file one. onComplete means the download went to
        // the background, so the caller hears it started and then waits for an outcome broadcast.
        // onDismiss means it ended at once, so the caller hears straight away that it finished.
        // With a null callback both branches do nothing, and the download still runs.
        download(files, new MessageCallback() {
            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onDownloadStarted();
                    waitForDownload(callback);
                }
            }

            @Override
            public void onDismiss() {
                if (callback != null) {
                    callback.onDownloadFinished();
                }
            }
        });
    }

    public void share(@NonNull List<MediaFile> files) {
        // A new ShareMediaTask is made for each call; nothing of it is kept here.
        new ShareMediaTask(activity, showProgress, screen).share(files);
    }

    @NonNull
    public final MediaDownloadController getDownloadController() {
        // Made on first use: it looks up the sync progress, which only download screens need.
        if (downloadController == null) {
            downloadController = new MediaDownloadController(activity, showProgress, screen);
        }
        return downloadController;
    }

    /**
     * Tells the callback once the download service reports its outcome. The service broadcasts
     * on the main thread after this runs, so the receiver is in place before any outcome.
     */
    public final void waitForDownload(@NonNull final DownloadCallback callback) {
        // LocalBroadcastManager only delivers broadcasts sent within this app process.
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(activity);
        IntentFilter filter = new IntentFilter();
        // Success, failure and cancellation all end the wait the same way; the callback is not
        // told which one happened.
        filter.addAction("com.renratro.android.mediabackup.vault.activity.action.CloudDownloadSuccess");
        filter.addAction("com.renratro.android.mediabackup.vault.activity.action.CloudDownloadFailed");
        filter.addAction("com.renratro.android.mediabackup.vault.activity.action.CloudDownloadCancelled");
        broadcastManager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregistering first makes the receiver one-shot: later broadcasts, from this or
                // another download, no longer reach the callback. The broadcast is not matched to
                // the file, so the first outcome of any download ends the wait.
                broadcastManager.unregisterReceiver(this);
                callback.onDownloadFinished();
            }
        }, filter);
    }

    /**
     * Confirms a finished delete with the message for the place it deleted from, and runs the
     * follow-up, such as leaving the selection, straight away.
     */
    public static void handleDeleteAction(@NonNull Activity activity, @Nullable UIEventAction action, @Nullable Runnable followUp) {
        int messageRes = getDeleteMessage(action);
        // A null or non-delete action gives 0, and then no message is shown.
        if (messageRes != 0) {
            showMessage(activity, messageRes, null);
        }
        // Runs at once, while the message is still up, not after it closes.
        if (followUp != null) {
            followUp.run();
        }
    }

    /**
     * The message that confirms a delete from the given place, or 0 for an action that is no
     * delete.
     */
    @StringRes
    public static int getDeleteMessage(@Nullable UIEventAction action) {
        // Compared by identity, so null and every other action fall through to 0; CloudTrash, for
        // example, gives the deleted-from-cloud text.
        if (action == UIEventAction.DeviceDelete) {
            return R.string.multi_select_deleted_from_device;
        } else if (action == UIEventAction.CloudTrash) {
            return R.string.multi_select_deleted_from_cloud;
        } else if (action == UIEventAction.DeviceAndCloudTrash) {
            return R.string.multi_select_deleted_from_both;
        }
        return 0;
    }

    /**
     * Confirms a finished delete with the message for the place it deleted from; the listener
     * hears when the message has gone.
     */
    public static void showDialog(@NonNull Activity activity, @Nullable UIEventAction action, @Nullable final DialogListener listener) {
        int messageRes = getDeleteMessage(action);
        // With nothing to show, the listener is told at once, so a caller waiting on it still goes
        // on.
        if (messageRes == 0) {
            if (listener != null) {
                listener.onFinished();
            }
            return;
        }
        showDialog(activity, messageRes, null, listener, DEFAULT_MESSAGE_DURATION);
    }

    public static void showDialog(@NonNull Activity activity, @StringRes int titleRes, @Nullable String message,
                                  @Nullable final DialogListener listener, long durationMillis) {
        // The listener is wrapped as the Runnable the message runs on dismissal; a null listener
        // stays a null Runnable.
        showMessage(activity, titleRes, message, listener == null ? null : new Runnable() {
            @Override
            public void run() {
                listener.onFinished();
            }
        }, durationMillis);
    }

    public static void showMessage(@NonNull Activity activity, @StringRes int titleRes, @Nullable String message) {
        showMessage(activity, titleRes, message, null, DEFAULT_MESSAGE_DURATION);
    }

    public static void showMessage(@NonNull Activity activity, @StringRes int titleRes, @Nullable String message,
                                   @Nullable Runnable onDismissed) {
        showMessage(activity, titleRes, message, onDismissed, DEFAULT_MESSAGE_DURATION);
    }

    /**
     * Shows the message for durationMillis, then takes it down and runs onDismissed. A tap outside
     * or the back key takes it down earlier, which runs onDismissed too. On a screen that is
     * closing nothing is shown, but onDismissed still runs, so what follows is not lost.
     */
    public static void showMessage(@NonNull Activity activity, @StringRes int titleRes, @Nullable String message,
                                   @Nullable final Runnable onDismissed, long durationMillis) {
        // A finishing activity is about to drop its window, so the message is skipped here.
        if (activity.isFinishing()) {
            if (onDismissed != null) {
                onDismissed.run();
            }
            return;
        }
        // Replacing the previous message dismisses it, which also runs that message's own
        // onDismissed.
        dismissMessage();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(titleRes);
        if (message != null) {
            builder.setMessage(message);
        }
        final AlertDialog dialog = builder.create();
        // Whether the dialog goes by the timer, a tap outside, the back key or dismissMessage,
        // this listener runs, so onDismissed runs in every one of these cases.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (onDismissed != null) {
                    onDismissed.run();
                }
            }
        });
        dialog.show();
        // Held weakly so the static field does not keep this dialog, and through it the activity,
        // alive after the screen is gone.
        currentMessage = new WeakReference<>(dialog);

        // The timer is never cancelled; if the message is already gone when it fires, the checks
        // below turn it into a no-op. With the default duration the message stays up for about
        // 2000 ms.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The screen may have closed meanwhile and taken the window with it.
                if (dialog.isShowing() && dialog.getWindow() != null && dialog.getWindow().getDecorView().isAttachedToWindow()) {
                    dialog.dismiss();
                }
            }
        }, durationMillis);
    }

    /**
     * Takes down the message on screen, if any, for example before its screen closes.
     */
    public static void dismissMessage() {
        AlertDialog dialog = currentMessage != null ? currentMessage.get() : null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was already gone or collected, so the next message starts
        // with nothing tracked.
        currentMessage = null;
    }

    /**
     * Told which place a delete was made from, once it is done: DeviceDelete, CloudTrash or
     * DeviceAndCloudTrash.
     */
    public interface DeleteCallback {
        void onComplete(UIEventAction action);
    }

    /**
     * Told how a download request ended: onComplete when the download was started in the
     * background, onDismiss when it ended without one.
     */
    public interface MessageCallback {
        void onComplete();

        void onDismiss();
    }

    /**
     * Told when the download of one file starts in the background and when it is over.
     */
    public interface DownloadCallback {
        void onDownloadStarted();

        void onDownloadFinished();
    }

    /**
     * Told when a message or dialog has gone from the screen.
     */
    public interface DialogListener {
        void onFinished();
    }
}
