/*
 * Runs on the service's worker thread. execute sets up a new notification manager and a receiver
 * for promote requests, clears state left over from the last run, and asks ForceSyncPolicy whether
 * to start. A refused start becomes a result through getRefusedResult; an allowed one goes to
 * runBackup, which scans and backs up media and maps each failure to a SyncResult. Both paths
 * store LastSyncResult and take the notification out of the foreground, and finally unregisters
 * the receiver on every path.
 */
package com.renratro.android.obfuscated;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.http.ServerUnavailableException;
import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.home.sync.enums.SyncDirection;
import com.renratro.android.home.sync.enums.SyncResult;
import com.renratro.android.home.sync.exception.CloudStorageExceededException;
import com.renratro.android.home.sync.exception.DeviceStorageExceededException;
import com.renratro.android.home.sync.exception.SyncCancelledException;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.IOException;

/**
 * One run of the sync, on the thread of the sync service: it checks that a backup may start,
 * runs the backup step, and reports the run to the progress observers, the sync notification and
 * the screens listening for the sync's broadcasts. The result it returns is also stored as
 * SyncSetting.LastSyncResult.
 */
public class SyncJob {

    public static final Logger logger = LoggerFactory.getLogger(SyncJob.class);

    public final Service service;

    /**
     * The screen the sync notification opens.
     */
    public final Class<?> contentClass;

    /**
     * Replaced on each execute call and read by runBackup and the promote receiver, so runBackup
     * must not run before execute has set it.
     */
    public SyncNotificationManager notificationManager;

    public SyncJob(@NonNull Service service, @NonNull Class<?> contentClass) {
        this.service = service;
        this.contentClass = contentClass;
    }

    /**
     * Runs the sync and returns its result; failures are turned into results, never thrown.
     *
     * @param source                 what asked for the sync, for the log
     * @param forceSync              a sync the user asked for: it runs even after the last one
     *                               found the cloud storage full
     * @param runAsForegroundService shows the sync notification from the start, rather than only
     *                               once a screen asks for it
     */
    @WorkerThread
    public SyncResult execute(String source, boolean forceSync, boolean runAsForegroundService) {
        Context context = service;
        logger.info("[SYNC] Sync requested by " + source + ", forced: " + forceSync);

        notificationManager = new SyncNotificationManager(context, contentClass);
        // Without this, the service stays in the background until a screen sends the promote
        // broadcast.
        if (runAsForegroundService) {
            notificationManager.attachService(service);
        }

        // A screen showing the backup asks for the notification of a sync already running in the
        // background.
        BroadcastReceiver promoteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // LocalBroadcastManager delivers on the main thread, so this runs there while the
                // sync carries on on the worker thread.
                notificationManager.promoteToForeground(service);
            }
        };
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.registerReceiver(promoteReceiver,
                new IntentFilter("com.renratro.android.home.intent.sync.action.PromoteServiceForeground"));

        try {
            // A stop left over from an earlier run must not end this one.
            ScanLogger.getInstance().setCancelled(false);
            // Files skipped by the last run get another chance.
            MediaScanner.clearFileIds();

            // On refusal no scan runs and none of the start or end broadcasts go out. The
            // notification is still stopped, since attachService may have put the service in the
            // foreground.
            if (!new ForceSyncPolicy(forceSync).tryStartSync()) {
                SyncResult result = getRefusedResult(context, forceSync);
                logger.info("[SYNC] Sync not started: " + result);
                SyncSetting.LastSyncResult.setValue(context, result);
                notificationManager.stopForegroundService(true);
                return result;
            }

            return runBackup(context);
        } finally {
            broadcastManager.unregisterReceiver(promoteReceiver);
        }
    }

    public final SyncResult runBackup(Context context) {
        SyncDirection direction = SyncDirection.Backup;
        // The observable is looked up rather than held, so it is whatever instance is mapped under
        // that key; the cast fails if an object of another type is mapped there.
        SyncProgressObservable progressObservable =
                (SyncProgressObservable) ObservableLocator.getInstance().getView(ServiceKeys.sync_progress_observable);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);

        progressObservable.onSyncStarted(direction);
        broadcastManager.sendBroadcast(new Intent("com.renratro.android.home.intent.sync.action.SyncServiceStarted"));
        notificationManager.showProgressNotification(direction, false, false);

        // MediaTypeFlags folds the photo and video switches into the single flags value that
        // MediaBackupTask takes.
        int mediaFlags = MediaTypeFlags.of((Boolean) SyncDeviceSetting.BackupPhotosEnabled.getValue(context),
                (Boolean) SyncDeviceSetting.BackupVideosEnabled.getValue(context));
        SyncStep step = new MediaBackupTask(mediaFlags, notificationManager);

        SyncResult result;
        try {
            // The scan runs before the sync. An exception from either ends the step and is mapped
            // to a result below, so nothing thrown here leaves runBackup.
            step.scanSdCard(context);
            step.syncMedia(context, direction);
            result = SyncResult.Success;
        } catch (SyncCancelledException e) {
            logger.info("[SYNC] Sync stopped: " + e.getMessage());
            result = SyncResult.UserStopped;
        } catch (CloudStorageExceededException e) {
            logger.info("[SYNC] Cloud storage is full.");
            result = SyncResult.CloudStorageExceeded;
        } catch (DeviceStorageExceededException e) {
            logger.info("[SYNC] Device storage is full.");
            result = SyncResult.DeviceStorageExceeded;
        } catch (ServerUnavailableException e) {
            logger.warn("[SYNC] Server unavailable, status " + e.httpErrorCode);
            result = SyncResult.ServerUnavailable;
        } catch (IOException e) {
            logger.warn("[SYNC] Sync failed.", e);
            // An IOException is put down to the network only when the device is offline at the
            // time of the check: offline gives NetworkError, and connected gives SyncFailed.
            result = ConnectivityUtils.isConnected(context) ? SyncResult.SyncFailed : SyncResult.NetworkError;
        } catch (Exception e) {
            logger.error("[SYNC] Sync failed with an unexpected error.", e);
            result = SyncResult.SyncException;
        }

        // The result is stored before the broadcasts go out, so a screen that reads the settings
        // when the completed or cancelled broadcast arrives finds this run's result.
        SyncSetting.LastSyncResult.setValue(context, result);
        SyncSetting.LastSyncDirection.setValue(context, direction);
        logger.info("[SYNC] Sync finished: " + result);

        // Only a user stop counts as cancelled; every other result, failures included, is
        // announced as completed.
        if (result == SyncResult.UserStopped) {
            progressObservable.onSyncStopped();
            broadcastManager.sendBroadcast(new Intent("com.renratro.android.home.intent.sync.action.SyncServiceCancelled"));
        } else {
            progressObservable.onSyncCompleted();
            broadcastManager.sendBroadcast(new Intent("com.renratro.android.home.intent.sync.action.SyncServiceCompleted"));
        }

        // The progress notification goes with the service; the result replaces it.
        notificationManager.stopForegroundService(true);
        notificationManager.notifySyncResult(direction, result);
        return result;
    }

    /**
     * The result of a sync ForceSyncPolicy did not let start, from the code it recorded. A sync
     * with nothing to back up, or with backup turned off, has not failed.
     */
    public final SyncResult getRefusedResult(Context context, boolean forceSync) {
        // A refusal for full cloud storage records no code, only keeps the last result; a forced
        // sync is never refused for it.
        if (!forceSync && SyncSetting.LastSyncResult.getValue(context) == SyncResult.CloudStorageExceeded) {
            // For example, when the last run ended with CloudStorageExceeded and an unforced sync
            // is refused, the same result is reported again without reading the start code.
            return SyncResult.CloudStorageExceeded;
        }
        // The stored setting is unboxed from an Integer and compared with the SyncStartResults
        // codes.
        int resultCode = (Integer) SyncSetting.LatestSyncStartRequestResult.getValue(context);
        switch (resultCode) {
            case SyncStartResults.NETWORK_PENDING:
                // Waiting for Wi-Fi while connected otherwise is a conflict with the settings.
                boolean wifiOnly = SyncDeviceSetting.BackupConnectionType.getValue(context) == SyncConnectionType.Wifi;
                // Wi-Fi only while on mobile data gives NetworkSettingsConflict. Wi-Fi only while
                // offline, or a connection type other than Wifi, gives NetworkError.
                return wifiOnly && ConnectivityUtils.isConnected(context) ? SyncResult.NetworkSettingsConflict
                        : SyncResult.NetworkError;
            case SyncStartResults.BATTERY_LOW:
                return SyncResult.LowBattery;
            case SyncStartResults.NOT_CHARGING:
                return SyncResult.NotCharging;
            default:
                // Every code not listed above lands here, so a refusal for any reason this switch
                // does not name is stored as Success.
                return SyncResult.Success;
        }
    }
}
