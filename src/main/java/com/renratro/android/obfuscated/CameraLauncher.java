/*
 * Handles what follows a camera capture: when the camera returns, it tracks use, retry and cancel
 * events, deletes the photo file on cancel, and may later offer a home-screen camera shortcut. A
 * delayed Runnable on a main-thread Handler opens that offer. The offer writes UISetting flags
 * that gate the later confirmation dialog, so each is shown once. A one-shot notification is built
 * once, then posted by a process-wide static camera availability callback whenever a camera
 * becomes unavailable, and cleared when one becomes available. A separate toggle adds or removes a
 * dynamic launcher shortcut on API 26 and later.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.receiver.SpacelessCameraNotificationReceiver;
import com.renratro.android.mediabackup.vault.ui.UISetting;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;

public class CameraLauncher
        extends BaseCameraFeature {
    public final Logger logger = LoggerFactory.getLogger(CameraLauncher.class);
    /**
     * Static, so one availability callback exists per process. registerCameraCallback unregisters
     * the previous one before storing a new one, and unregisterCameraCallback resets it to null.
     */
    public static CameraManager.AvailabilityCallback cameraAvailabilityCallback = null;
    /**
     * Created only when startWatchingPhotoFile makes a new photo file; onCameraResult stops it.
     */
    public FileObserver fileObserver;
    /**
     * The package name plus a fixed suffix. It is the pinned shortcut's ID, which lets
     * showShortcutConfirmation find that shortcut among the pinned ones.
     */
    public final String shortcutAction;
    public Handler handler;
    /**
     * Kept as one instance because Handler.removeCallbacks only removes the exact Runnable object
     * that was posted.
     */
    public Runnable shortcutDialogRunnable;
    public final UIEventScreen screen;

    public CameraLauncher(@NonNull Context context, @NonNull UIEventScreen screen) {
        super(context);
        this.screen = screen;
        this.shortcutAction = context.getPackageName() + ".camera.launch";
        // Uses the main looper, so the delayed shortcut offer runs on the UI thread, where its
        // dialog can be shown.
        this.handler = new Handler(Looper.getMainLooper());
        this.shortcutDialogRunnable = this::addCameraShortcut;
    }

    /**
     * Offers a home-screen camera shortcut. On API 26 and later it asks the launcher to pin one,
     * passing a broadcast PendingIntent built from the shortcut result intent as the callback.
     * Earlier versions show a non-cancelable dialog whose OK sends the legacy install-shortcut
     * broadcast. Either way the offer-shown flag is set at the end, which stops onCameraResult
     * from scheduling the offer again.
     */
    public final void addCameraShortcut() {
        // The shortcut intent is implicit: a VIEW action on a URI taken from resources, with an
        // extra marking the launch as coming from the home screen.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(this.context.getString(R.string.cta_command_launch_camera)));
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.CameraLaunchFromHomeScreen", true);
        String label = this.context.getString(R.string.camera);
        AnalyticsTracker2.logViewShown(this.context, UIView.CameraShortcut, this.screen, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutInfoCompat shortcutInfoCompat = new ShortcutInfoCompat.Builder(this.context, this.shortcutAction).setShortLabel(label).setIcon(IconCompat.createWithResource(this.context, com.renratro.android.mediabackup.vault.cricket.R.drawable.ic_camera_home_screen)).setIntent(intent).build();
            Intent resultIntent = ShortcutManagerCompat.createShortcutResultIntent(this.context, shortcutInfoCompat);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, 0, resultIntent, 0);
            ShortcutManagerCompat.requestPinShortcut(this.context, shortcutInfoCompat, pendingIntent.getIntentSender());
        } else {
            // Any dismissal, through OK or cancel, runs showShortcutConfirmation. The OK handler
            // runs before the dialog is dismissed, so the pre-26 added flag is already set when
            // the confirmation checks it.
            new AlertDialog.Builder(this.context).setCancelable(false).setView(com.renratro.android.mediabackup.vault.cricket.R.layout.dialog_camera_shortcut_add).setPositiveButton(R.string.camera_add_shortcut_ok, (dialogInterface, which) -> {
                UISetting.SpacelessCameraShortcutPreOreoAdded.setValue(this.context, true);
                Intent installIntent = new Intent();
                installIntent.putExtra("android.intent.extra.shortcut.NAME", label);
                installIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(this.context, com.renratro.android.mediabackup.vault.cricket.R.drawable.ic_camera_home_screen));
                installIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
                installIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                this.context.getApplicationContext().sendBroadcast(installIntent);
            }).setNegativeButton(R.string.camera_add_shortcut_cancel, null).setOnDismissListener(dialogInterface -> this.showShortcutConfirmation()).show();
        }
        UISetting.SpacelessCameraAddShortcutShown.setValue(this.context, true);
    }

    /**
     * Builds the camera hint notification at most once: the setting is cleared before anything
     * else, so later calls return at once. Nothing is posted here. The builder goes to
     * registerCameraCallback, which posts it when a camera becomes unavailable.
     */
    public void showCameraNotification() {
        if (!(Boolean) UISetting.ShowSpacelessCameraNotificationMessage.getValue(this.context)) {
            return;
        }
        UISetting.ShowSpacelessCameraNotificationMessage.setValue(this.context, false);
        String appName = this.context.getString(R.string.app_name);
        String message = this.context.getString(R.string.camera_notification_message, appName);
        // Both intents use request code 0. The resulting PendingIntents stay distinct only because
        // this one has an action and cancelIntent has none; extras are ignored when PendingIntents are
        // matched.
        Intent launchIntent = new Intent(this.context, SpacelessCameraNotificationReceiver.class);
        launchIntent.setAction("com.renratro.android.mediabackup.vault.service.action.SpacelessCameraLaunch");
        launchIntent.putExtra("com.renratro.android.mediabackup.vault.service.extra.SpacelessCameraNotificationIntentName", "CameraLaunched");
        Intent cancelIntent = new Intent(this.context, SpacelessCameraNotificationReceiver.class);
        cancelIntent.putExtra("com.renratro.android.mediabackup.vault.service.extra.SpacelessCameraNotificationIntentName", "CameraLaunchedCancelled");
        // Tapping the body and the OK action send the same launch intent. The cancel action sends
        // the intent that has no action, and its extra value tells the receiver it was a cancel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, channelId).setSmallIcon(com.renratro.android.mediabackup.vault.cricket.R.drawable.ic_camera).setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentText(message).setContentTitle(this.context.getString(R.string.app_name_main_activity)).setDefaults(NotificationCompat.DEFAULT_SOUND).setColor(this.context.getColor(com.renratro.android.mediabackup.vault.cricket.R.color.notification_accent_color)).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setContentIntent(PendingIntent.getBroadcast(this.context, 0, launchIntent, 0)).addAction(0, this.context.getString(R.string.camera_notification_ok), PendingIntent.getBroadcast(this.context, 0, launchIntent, 0)).addAction(0, this.context.getString(R.string.camera_notification_cancel), PendingIntent.getBroadcast(this.context, 0, cancelIntent, 0));
        // On API 26 and later, the importance of the channel, which the callback creates, governs
        // how the notification is shown.
        builder.setPriority(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 5 : 2);
        CameraLauncher.registerCameraCallback(this.context, builder);
    }

    /**
     * Removes a shortcut offer that is still waiting in the handler queue; once the offer has run,
     * this does nothing.
     */
    public void cancelShortcutDialog() {
        this.handler.removeCallbacks(this.shortcutDialogRunnable);
    }

    /**
     * Shows the result of the shortcut offer once. It needs the offer to have been shown and the
     * confirmation not yet shown. A shortcut counts as added if the pre-26 flag is set or, on API
     * 26 and later, a pinned shortcut has the ID in shortcutAction. The confirmation flag is set
     * before either branch, so a cancelled offer also ends the flow.
     */
    public void showShortcutConfirmation() {
        if (!(Boolean) UISetting.SpacelessCameraAddShortcutShown.getValue(this.context)) {
            return;
        }
        if ((Boolean) UISetting.SpacelessCameraShortcutConfirmationShown.getValue(this.context)) {
            return;
        }
        boolean preOreoAdded = (Boolean) UISetting.SpacelessCameraShortcutPreOreoAdded.getValue(this.context);
        int pinned = 0;
        // Below API 26, pinned stays 0, so only the pre-26 flag decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = this.context.getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                Iterator<ShortcutInfo> iterator = shortcutManager.getPinnedShortcuts().iterator();
                while (iterator.hasNext()) {
                    if (!this.shortcutAction.equals(iterator.next().getId())) continue;
                    pinned = 1;
                    break;
                }
            }
        }
        UISetting.SpacelessCameraShortcutConfirmationShown.setValue(this.context, true);
        if (!preOreoAdded && pinned == 0) {
            // No shortcut was found, so only the cancel is tracked and no dialog is shown.
            AnalyticsTracker2.trackClick(this.context, UIView.CameraShortcutCancelled, this.screen);
        } else {
            AnalyticsTracker2.trackClick(this.context, UIView.CameraShortcutCreated, this.screen);
            // The confirmation layout differs between API 26 and later and earlier versions.
            new AlertDialog.Builder(this.context).setCancelable(false).setView(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? com.renratro.android.mediabackup.vault.cricket.R.layout.dialog_camera_shortcut_confirmation_v26 : com.renratro.android.mediabackup.vault.cricket.R.layout.dialog_camera_shortcut_confirmation).setPositiveButton(android.R.string.ok, null).show();
        }
    }

    /**
     * Cancels every notification of the app, not only the camera one, through
     * cancelAllNotifications.
     */
    public static void clearNotifications(Context context) {
        CameraLauncher.cancelAllNotifications(context);
    }

    public static void cancelAllNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) SystemServiceProvider.getSystemService(context, "notification");
        if (notificationManager != null) {
            try {
                // A SecurityException here is swallowed, so callers never see it.
                notificationManager.cancelAll();
            } catch (SecurityException securityException) {
            }
        }
    }

    /**
     * Nulls the static callback even when the camera service is missing. It then cancels all
     * notifications, so a posted camera notification is removed along with the callback.
     */
    public static void unregisterCameraCallback(@NonNull Context context) {
        CameraManager cameraManager = (CameraManager) SystemServiceProvider.getSystemService(context, "camera");
        if (cameraManager != null && cameraAvailabilityCallback != null) {
            cameraManager.unregisterAvailabilityCallback(cameraAvailabilityCallback);
        }
        cameraAvailabilityCallback = null;
        CameraLauncher.cancelAllNotifications(context);
    }

    /**
     * Runs the base setup first, and the code after it expects photoFile to be set by then. The
     * observer is created only when createNewFile returns true, which means the file did not
     * exist; a file that already exists gets no observer.
     */
    @Override
    public void startWatchingPhotoFile(@NonNull Activity activity, int requestCode) {
        super.startWatchingPhotoFile(activity, requestCode);
        try {
            if (this.photoFile.createNewFile()) {
                this.fileObserver = new FileObserver(this.photoFile){
                    // Length of the file after the last completed write; 0 means nothing has been
                    // written yet.
                    public long lastFileLength = 0L;

                    @Override
                    public void onEvent(int event, String path) {
                        // Each completed write after the first counts as a retry. For example, a
                        // first write of 2,000,000 bytes only stores that length, and a second
                        // write then tracks CameraRetry with the new file length.
                        if (event == FileObserver.CLOSE_WRITE) {
                            if (this.lastFileLength > 0L) {
                                AnalyticsTracker2.trackAction(CameraLauncher.this.context, UIEventAction.CameraRetry, null, MediaFileTags.buildStatsMap(1L, CameraLauncher.this.photoFile.length(), 0L, 0L));
                            }
                            this.lastFileLength = CameraLauncher.this.photoFile.length();
                        }
                    }
                };
                this.fileObserver.startWatching();
            }
        } catch (IOException iOException) {
            this.logger.error("Failed creating file for FileObserver: " + this.photoFile.getAbsolutePath());
        }
    }

    /**
     * On API 26 and later, enabling replaces all dynamic shortcuts with one camera shortcut that
     * targets MainActivity explicitly, and disabling removes it by ID. Below API 26 nothing
     * happens.
     */
    public void updateAppShortcut(boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = this.context.getSystemService(ShortcutManager.class);
            if (shortcutManager == null) {
                return;
            }
            String label = this.context.getString(R.string.camera);
            if (enabled) {
                Intent intent = new Intent(this.context, MainActivity.class).setAction("android.intent.action.VIEW").setData(Uri.parse(this.context.getString(R.string.cta_command_launch_camera)));
                intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.CameraLaunchFromAppShortcut", true);
                // The localized label also serves as the shortcut ID, which is why removal passes
                // the label as the ID.
                ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(this.context, label).setShortLabel(label).setIcon(Icon.createWithResource(this.context, com.renratro.android.mediabackup.vault.cricket.R.drawable.ic_shortcut_camera)).setIntent(intent).build();
                shortcutManager.setDynamicShortcuts(Collections.singletonList(shortcutInfo));
            } else {
                shortcutManager.removeDynamicShortcuts(Collections.singletonList(label));
            }
        }
    }

    /**
     * Acts only on the camera request code. On RESULT_OK it tracks use when the base class reports
     * a photo. If the shortcut offer was never shown, it schedules the offer after a delay read
     * from resources. Any other result tracks a retry when the file is not empty, tracks the
     * cancel and deletes the file. Both branches stop the file observer.
     */
    public void onCameraResult(int requestCode, int resultCode) {
        if (requestCode != MainActivity.CAMERA_REQUEST_CODE) {
            return;
        }
        // Any other result counts as a cancel and deletes the photo file.
        if (resultCode == Activity.RESULT_OK) {
            boolean photoTaken = super.isPhotoTaken();
            if (photoTaken) {
                AnalyticsTracker2.trackAction(this.context, UIEventAction.CameraUsed, null, MediaFileTags.buildStatsMap(1L, this.photoFile.length(), 0L, 0L));
            }
            if (photoTaken && !(Boolean) UISetting.SpacelessCameraAddShortcutShown.getValue(this.context)) {
                this.handler.postDelayed(this.shortcutDialogRunnable, this.context.getResources().getInteger(com.renratro.android.mediabackup.vault.cricket.R.integer.camera_shortcut_dialog_delay));
            }
        } else if (this.photoFile != null) {
            // A non-empty file on cancel means something was written before the user backed out,
            // so a retry is tracked as well as the cancel.
            if (this.photoFile.length() > 0L) {
                AnalyticsTracker2.trackAction(this.context, UIEventAction.CameraRetry, null, MediaFileTags.buildStatsMap(1L, this.photoFile.length(), 0L, 0L));
            }
            AnalyticsTracker2.trackAction(this.context, UIEventAction.CameraCancelled, null, MediaFileTags.buildStatsMap(1L, this.photoFile.length(), 0L, 0L));
            // The delete result is only logged; a failed delete leaves the file in place.
            this.logger.info("User cancelled camera action. Deleting photo: " + this.photoFile.getAbsolutePath() + " result: " + this.photoFile.delete());
        }
        if (this.fileObserver != null) {
            this.fileObserver.stopWatching();
        }
    }

    /**
     * Replaces any earlier availability callback with one tied to this builder. When any camera
     * becomes available, it clears all notifications. When one becomes unavailable, and the native
     * camera is not flagged as running, it makes sure the channel exists on API 26 and later. It
     * then posts the notification under a fixed tag and ID, so repeated events replace it instead
     * of stacking. If the camera service is missing, the old callback stays registered.
     */
    public static void registerCameraCallback(@NonNull Context context, @NonNull NotificationCompat.Builder builder) {
        CameraManager cameraManager = (CameraManager) SystemServiceProvider.getSystemService(context, "camera");
        if (cameraManager == null) {
            return;
        }
        CameraLauncher.unregisterCameraCallback(context);
        cameraAvailabilityCallback = new CameraManager.AvailabilityCallback(){

            @Override
            public void onCameraAvailable(@NonNull String cameraId) {
                super.onCameraAvailable(cameraId);
                CameraLauncher.clearNotifications(context);
            }

            @Override
            public void onCameraUnavailable(@NonNull String cameraId) {
                super.onCameraUnavailable(cameraId);
                if ((Boolean) SyncSetting.SpacelessCameraNativeRunning.getValue(context)) {
                    return;
                }
                NotificationManager notificationManager = (NotificationManager) SystemServiceProvider.getSystemService(context, "notification");
                if (notificationManager == null) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.createNotificationChannel(new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
                }
                AnalyticsTracker2.trackEvent(context, UIView.Displayed, (String)null);
                notificationManager.notify(channelId, 8946529, builder.build());
            }
        };
        // A null handler means callbacks run on the looper of the thread that registers.
        cameraManager.registerAvailabilityCallback(cameraAvailabilityCallback, null);
    }
}
