/*
 * Decides whether a photo/video backup sync may start now, and records a reason code when it may
 * not. tryStartSync refuses first when the last sync ended with cloud storage exceeded, unless
 * ignoreCloudLimit is set. Otherwise canStartSync sends a device-storage broadcast and a local
 * sync-start broadcast, then checks in turn the backup switches and storage permission, the
 * pending item counts, and then network and battery. Each refusal writes a code to
 * LatestSyncStartRequestResult, logs a paused-upload reason and sends the local broadcast again.
 * Success refreshes the cloud storage settings and returns true. The context is taken from the
 * service locator under "AppContext", so it must be registered before construction.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.home.sync.enums.SyncResult;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ForceSyncPolicy {
    /**
     * When true, tryStartSync skips the check for an earlier cloud-storage-exceeded result.
     */
    public final boolean ignoreCloudLimit;
    public final Logger logger = LoggerFactory.getLogger(ForceSyncPolicy.class);
    public Context context;

    public ForceSyncPolicy(boolean ignoreCloudLimit) {
        // The context is looked up rather than passed in, and the cast assumes the locator holds a
        // Context under this key.
        this.context = (Context) ServiceLocator2.getInstance().get("AppContext");
        this.ignoreCloudLimit = ignoreCloudLimit;
    }

    public final boolean canStartSync() {
        this.logger.debug("Checking sync constraints...");
        List<MediaType> mediaTypes = new ArrayList();
        mediaTypes.add(MediaType.Photo);
        mediaTypes.add(MediaType.Video);
        // Runs for both photo and video types before any constraint is checked, so it happens even
        // when the method then returns false.
        BackupStarter.backupMediaTypes(this.context, mediaTypes, true);
        Intent deviceStorageChangedIntent = new Intent();
        deviceStorageChangedIntent.setAction("com.renratro.android.home.intent.sync.action.DeviceStorageChanged");
        // Lets the broadcast also reach packages that are in the stopped state.
        deviceStorageChangedIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        this.context.sendBroadcast(deviceStorageChangedIntent);
        // The same intent object is sent again after each result code is stored, so local
        // receivers get a broadcast after the code changes.
        Intent syncStartRequestedIntent = new Intent("com.renratro.android.home.intent.sync.action.SyncStartRequested");
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(syncStartRequestedIntent);
        this.logger.debug("Requested to start sync. Checking if there are items for backup");
        // Each media switch counts only when storage permission is granted, so without the
        // permission both switches act as off.
        boolean storagePermissionGranted = PermissionChecker.hasPermission(this.context, "android.permission.WRITE_EXTERNAL_STORAGE");
        boolean backupPhotosEnabled = (Boolean) SyncDeviceSetting.BackupPhotosEnabled.getValue(this.context) && storagePermissionGranted;
        boolean backupVideosEnabled = (Boolean) SyncDeviceSetting.BackupVideosEnabled.getValue(this.context) && storagePermissionGranted;
        int latestResultCode;
        // Reached when both types are off. If permission is granted but both switches are off, the
        // code is BACKUP_TURNED_OFF. If permission is missing, the code is NO_STORAGE_PERMISSION
        // whatever the switches say.
        if (!(backupPhotosEnabled || backupVideosEnabled)) {
            if (storagePermissionGranted) {
                latestResultCode = SyncStartResults.BACKUP_TURNED_OFF;
            } else {
                latestResultCode = SyncStartResults.NO_STORAGE_PERMISSION;
            }
            SyncSetting.LatestSyncStartRequestResult.setValue(this.context, latestResultCode);
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(syncStartRequestedIntent);
            this.logger.info("All Photo/Video are turned off or has no permission");
            MediaFileTags.logUploadPausedWithError(this.context, "NoPermission");
            return false;
        }
        // While the account file records have not been fetched, an enabled type stays eligible
        // even with zero pending items.
        boolean accountFileRecordsFetched = (Boolean) FileSyncSetting.AccountFileRecordsFetched.getValue(this.context);
        int pendingPhotosForBackup = 0;
        if (backupPhotosEnabled) {
            pendingPhotosForBackup = (Integer) SyncSetting.NumberPendingPhotos.getValue(this.context);
            // Example: 0 pending with records fetched gives false, 0 pending with records not
            // fetched gives true, and 3 pending gives true.
            backupPhotosEnabled = pendingPhotosForBackup > 0 || !accountFileRecordsFetched;
            this.logger.info(String.format(Locale.US, "[Photo] firstSyncDone: %b pendingPhotosForBackup: %d forSync: %b", accountFileRecordsFetched, pendingPhotosForBackup, backupPhotosEnabled));
        }
        int pendingVideosForBackup = 0;
        if (backupVideosEnabled) {
            pendingVideosForBackup = (Integer) SyncSetting.NumberPendingVideos.getValue(this.context);
            backupVideosEnabled = pendingVideosForBackup > 0 || !accountFileRecordsFetched;
            this.logger.info(String.format(Locale.US, "[Video] firstSyncDone: %b pendingVideosForBackup: %d forSync: %b", accountFileRecordsFetched, pendingVideosForBackup, backupVideosEnabled));
        }
        // Computed from the flags after the pending-count step and before the network and battery
        // checks. It is used only when neither type is left eligible.
        int blockStartResultCode = SyncStartResults.getResultCode(backupPhotosEnabled, backupVideosEnabled);
        if (backupPhotosEnabled || backupVideosEnabled) {
            boolean networkAvailable;
            // Connection type Any accepts any connected network, and every other setting requires
            // Wi-Fi.
            if (((SyncConnectionType) SyncDeviceSetting.BackupConnectionType.getValue(this.context)) == SyncConnectionType.Any) {
                networkAvailable = ConnectivityUtils.isConnected(this.context);
            } else {
                networkAvailable = ConnectivityUtils.isWifiConnected(this.context);
            }
            // The threshold is read from the device backup setting, and the comparison itself is
            // left to SyncServiceHelper.
            boolean batteryOk = SyncServiceHelper.isBatteryAbove(this.context, (Integer) SyncDeviceSetting.BackupBatteryThreshold.getValue(this.context));
            if (networkAvailable && batteryOk) {
                // Only the success path refreshes the cloud storage settings, and it does so
                // through a new RemoteFileFetcher.
                FileKeys.updateCloudStorageSettings(this.context, new RemoteFileFetcher(this.context));
                this.logger.info("All conditions passed. Sync can proceed.");
                return true;
            }
            // When both the network and battery checks fail, the network result is recorded
            // rather than the battery one.
            if (!networkAvailable) {
                this.logger.warn("Unable to start sync. Network Pending");
                SyncSetting.LatestSyncStartRequestResult.setValue(this.context, SyncStartResults.NETWORK_PENDING);
                MediaFileTags.logUploadPausedWithError(this.context, "NetworkPending");
            } else if (!batteryOk) {
                this.logger.warn("Unable to start sync. Battery Low");
                SyncSetting.LatestSyncStartRequestResult.setValue(this.context, SyncStartResults.BATTERY_LOW);
                MediaFileTags.logUploadPausedWithError(this.context, "BatteryLow");
            } else {
                this.logger.warn("Unable to start sync. Not Charging");
                SyncSetting.LatestSyncStartRequestResult.setValue(this.context, SyncStartResults.NOT_CHARGING);
                MediaFileTags.logUploadPausedWithError(this.context, "NotCharging");
            }
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(syncStartRequestedIntent);
            return false;
        }
        // A stored 0 means no earlier result, so the computed block code is stored. An invalid
        // stored code is reset to NO_STORAGE_PERMISSION. Any other code is kept and reported again.
        int lastResultCode = (Integer) SyncSetting.LastSyncStartRequestResult.getValue(this.context);
        if (lastResultCode == 0) {
            SyncSetting.LastSyncStartRequestResult.setValue(this.context, blockStartResultCode);
            latestResultCode = blockStartResultCode;
        } else if (!SyncStartResults.isValid(lastResultCode)) {
            SyncSetting.LastSyncStartRequestResult.setValue(this.context, SyncStartResults.NO_STORAGE_PERMISSION);
            latestResultCode = SyncStartResults.NO_STORAGE_PERMISSION;
        } else {
            latestResultCode = lastResultCode;
        }
        // Whichever branch ran, the chosen code is also written as the latest result before the
        // broadcast.
        SyncSetting.LatestSyncStartRequestResult.setValue(this.context, latestResultCode);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(syncStartRequestedIntent);
        this.logger.info("Photo/Video has no pending item for backup");
        MediaFileTags.logUploadPausedWithError(this.context, "NoPendingItemForBackup");
        return false;
    }

    public boolean tryStartSync() {
        // Sync is refused here only when ignoreCloudLimit is false and the last result is
        // CloudStorageExceeded. In every other case canStartSync decides.
        if (this.ignoreCloudLimit || SyncSetting.LastSyncResult.getValue(this.context) != SyncResult.CloudStorageExceeded) {
            return canStartSync();
        }
        this.logger.info("Sync not started. Last sync exceeded cloud storage capacity");
        // Logs a failed-backup event and, unlike the refusals in canStartSync, writes no start
        // result code and sends no broadcast.
        MediaFileTags.logFailBackup(this.context);
        return false;
    }
}
