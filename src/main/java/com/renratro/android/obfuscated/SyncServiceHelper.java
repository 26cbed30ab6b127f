package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;

import java.util.List;

/**
 * Provides easy to use, static methods for querying the SyncService among other things.
 */
public class SyncServiceHelper {
  /**
   * Wifi connections allow only Wi-Fi. Any other type allows Wi-Fi or cellular.
   */
  public static boolean canSyncOn(@NonNull Context context, @NonNull SyncConnectionType fileType) {
    if (fileType == SyncConnectionType.Wifi)
      return ConnectivityUtils.isWifiConnected(context);
    else {
      return ConnectivityUtils.isWifiConnected(context) || ConnectivityUtils.isCellularConnected(context);
    }
  }

  /**
   * Retrieves the number of pending media items. This includes photos and videos.
   */
  public static int getPendingCount(@NonNull Context context) {
    int photos = (Integer) SyncSetting.NumberPendingPhotos.getValue(context);
    int videos = (Integer) SyncSetting.NumberPendingVideos.getValue(context);
    return photos + videos;
  }

  /**
   * Returns the status of the SyncService.
   * You are better using {@link #getPendingCount(android.content.Context)} and {@link #isSyncRunning(android.content.Context)}
   */
  public static int getServiceStatus(@NonNull Context context) {
      Class<?> kls = ActivityLocator.getInstance().findClass(ServiceKeys.sync_service);
      return ServiceChecker.getStatus(context, kls);
  }

  /**
   * Returns whether or not there are pending photos or videos.
   */
  public static boolean hasPendingItems(@NonNull Context context) {
    return (Integer) SyncSetting.NumberPendingPhotos.getValue(context) > 0 || (Integer) SyncSetting.NumberPendingVideos.getValue(context) > 0;
  }

  /**
   * Returns true if the SyncService is currently running OR last indicated that it was running. In general, this method
   * should return the same as {@link #isServiceRunning(android.content.Context)} unless the system has killed the sync service
   */
  public static boolean isSyncRunning(@NonNull Context context) {
    // fetchAccountFiles sets FETCHING_ACCOUNT_RECORDS while it runs, which does not count here.
    return isServiceRunning(context) || SyncStartResults.BACKUP_RUNNING == (Integer) SyncSetting.LatestSyncStartRequestResult.getValue(context);
  }

  /**
   * Returns true if the SyncService is currently running, ie. It's in memory
   */
  public static boolean isServiceRunning(@NonNull Context context) {
    Class<?> kls = ActivityLocator.getInstance().findClass(ServiceKeys.sync_service);
    return ServiceChecker.isServiceRunning(context, kls);
  }

  /**
   * Checks if the device is charging or the current battery level is at least requiredLevel.
   *
   * @param context       The context for querying the system
   * @param requiredLevel The minimum battery level
   * @return <code>true</code> if the device is charging or the current battery level is at least the required minimum, <code>false</code> otherwise
   */
  public static boolean isBatteryAbove(@NonNull Context context, int requiredLevel) {

    // Registering a null receiver returns the current sticky battery intent without subscribing to
    // later changes.
    Intent batteryStatus = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
    return BatteryUtils.isCharging(context) || BatteryUtils.getLevel(batteryStatus) >= requiredLevel;
  }

  /**
   * Sends a stop intent to the SyncService, but does not modify the source of the service (i.e. It will not stop the service
   * if its source was not started by the intent to stop it) Note: The SyncService may be in memory even after this is called,
   * but what is certain is that after this method is called, the service is in the process of stopping.
   *
   * @param context The context used to stop the service
   * @return <code>true</code> if the service was able to be stopped, <code>false</code> otherwise
   */
  public static boolean stopSyncService(@NonNull Context context) {
    Class<?> kls = ActivityLocator.getInstance().findClass(ServiceKeys.sync_service);
    return context.stopService(new Intent(context, kls));
  }

  /**
   * Marks each file complete with no pending operation, saves it, then notifies the sync scheduler.
   * @param context The context used to reach the file database
   * @param files The media files to mark complete
   */
  public static void markComplete(@NonNull Context context, @NonNull List<MediaFile> files) {
    // Each file is saved separately. The scheduler runs once, after all files are saved.
    for(MediaFile file : files){
      file.fileOperation = FileOperation.None;
      file.fileState = FileState.COMPLETE;
      FileDatabase.getInstance(context).saveFile(file);
    }
    SyncScheduler.getInstance().schedule(false);
  }
}
