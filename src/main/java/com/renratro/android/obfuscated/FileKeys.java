/*
 * Static helpers for file sync and backup. They copy cloud storage figures from a remote fetcher
 * into settings, decide when a full listing is due, build keys from a file's fingerprint, size and
 * name, and compare a cloud record with a device file. They also check expiry of signed URLs, read
 * EXIF dates and pick a backup error code. The methods share no state beyond the logger and the
 * settings they read or write through the given Context.
 */
package com.renratro.android.obfuscated;

import android.Manifest;
import android.content.Context;
import android.media.ExifInterface;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.home.sync.enums.SyncErrorCode;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.model.CloudStorageInfo;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileKeys {

    public static Logger logger = LoggerFactory.getLogger(FileKeys.class);

    @WorkerThread
    public static void updateCloudStorageSettings(@NonNull Context context, @NonNull RemoteFileFetcher remoteFileFetcher) {
        try {
            // Any exception is logged and swallowed, and a null result writes nothing, so the
            // stored settings keep their earlier values.
            CloudStorageInfo cloudStorageInfo = remoteFileFetcher.fetchCloudStorageInfo();
            if (cloudStorageInfo != null) {
                // Limit and used figures are scaled by 1024 * 1024 in long arithmetic, so 5 is
                // stored as 5,242,880.
                FileSyncSetting.FileStorageLimit.setValue(context, cloudStorageInfo.storageLimit * 1024L * 1024L);
                FileSyncSetting.FileStorageUsed.setValue(context, cloudStorageInfo.storageUsed * 1024L * 1024L);
                FileSyncSetting.NumberOfFilesInCloud.setValue(context, cloudStorageInfo.numberOfFiles);
                FileSyncSetting.StorageDisplayName.setValue(context, cloudStorageInfo.storageDisplayName);
                DeviceSetting.PlanName.setValue(context, cloudStorageInfo.planName);
            }
        } catch (Exception e) {
            logger.error("Error updating Cloud storage", e);
        }
    }

    /**
     * The filter url lists every record of the account, while the delta url lists only those
     * changed since the last full listing. The full listing is fetched first and then once a day,
     * so the changes asked for never span more than a day.
     */
    public static boolean shouldCallFilter(@NonNull Context context) {
        long lastFilterCallTime = (Long) FileSyncSetting.LastFilterCallTime.getValue(context);
        // A stored time of zero or below counts as never called. Exactly one day since the last
        // call still gives false, while 25 hours gives true.
        return lastFilterCallTime <= 0L || System.currentTimeMillis() - lastFilterCallTime > TimeUnit.DAYS.toMillis(1);
    }

    public static String buildFileKey(MediaFile file) {
        // Delegates to formatFileKey so that keys built from a MediaFile have the same form as
        // keys built from separate parts.
        return formatFileKey(file.fileFingerPrint, file.fileSize, file.fileName);
    }

    public static boolean matchesFingerprint(@NonNull MediaFile fileCloud, @NonNull File fileDevice) {
        // Size is compared first, so a device file of a different size is rejected without being
        // read to compute its fingerprint.
        if (fileCloud.fileSize != fileDevice.length()) {
            return false;
        }
        try {
            String fingerprintDevice = FileFingerprints.compute(fileDevice);
            String fingerprintCloud  = fileCloud.fileFingerPrint;
            // A null cloud fingerprint makes equals return false, and a read failure below also
            // gives false, so both count as non-matches.
            return fingerprintDevice.equals(fingerprintCloud);

        } catch (IOException e) {
            return false;
        }
    }

    public static void sortByCreationDateDesc(@NonNull List<MediaFile> files) {
        // Sorts the list in place with f2 and f1 swapped, which puts the newest first.
        // Long.compare avoids the overflow that subtracting the dates could cause.
        Collections.sort(files, (f1, f2) -> Long.compare(f2.fileCreationDate, f1.fileCreationDate));
    }

    public static boolean isLocatorExpired(@NonNull MediaFile file) {

        String url = file.locatorUrl;
        if (url == null) {
            // The locator URL is preferred and the completion URL is the fallback. When both are
            // null, the file counts as not expired.
            url = file.completionUrl;
        }

        if(url==null){
            logger.debug("LocatorUrl is null ");
            return false;
        }
        return isUrlExpired(url);
    }

    public static boolean isUrlExpired(String url) {
        try {
            // The Expires parameter holds the expiry time in seconds since the epoch
            Matcher matcher = Pattern.compile(".+\\&Expires\\=(\\d+)\\&Signature\\=.+").matcher(url);
            if (matcher.matches()) {
                // Seconds become milliseconds, so Expires=100 is compared as 100000. A number too
                // large for a long throws, and the catch below returns false.
                long timeExpire = Long.parseLong(matcher.group(1)) * 1000;
                if (System.currentTimeMillis() > timeExpire){
                    logger.debug("LocatorUrl is expired ");
                    return true;
                }
            }
            return false;
        }catch (Exception e){
            logger.error("LocatorUrl error getting value " + e);
        }
        return false;
    }

    public static String formatFileKey(String fingerprint, long size, String name) {
        return String.format("%s_%s_%s", fingerprint, size, name);
    }

    public static long getExifDateOrDefault(String path, long defaultValue) {
        try {
            String date = new ExifInterface(path).getAttribute(ExifInterface.TAG_DATETIME);
            // A missing DateTime attribute makes the parse fail, so the default is returned. The
            // parsed time is read in the device's default time zone.
            Date dateTime = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US ).parse(date);
            // A parsed time of zero or below also falls back to the default.
            if(dateTime.getTime()>0){
                return dateTime.getTime();
            }
        } catch (Exception ignored) {}
        return defaultValue;
    }

    public static boolean isThumbUrlExpired(@NonNull Context context) {
        MediaFile mediaFile = FileDatabase.getInstance(context).getMediaFile();
        // A missing record or a null thumb URL is reported as expired, the same as a URL whose
        // time has passed.
        return mediaFile==null || mediaFile.thumbUrl==null || FileKeys.isUrlExpired(mediaFile.thumbUrl);
    }


    public static SyncErrorCode getBackupErrorCode(@NonNull Context context) {
        // BackupTerminated is kept only when every check below passes. The checks run in order and
        // the first failure wins.
        SyncErrorCode errorCode = SyncErrorCode.BackupTerminated;
        SyncConnectionType connectionType = (SyncConnectionType) SyncDeviceSetting.BackupConnectionType.getValue(context);
        boolean roaming = ConnectivityUtils.isRoaming(context);
        boolean notConnected = !ConnectivityUtils.isConnected(context);

        // The Wi-Fi-only case comes before the general network check, so a Wi-Fi-only backup
        // running on mobile data reports NoWifi rather than NoNetwork.
        if (connectionType == SyncConnectionType.Wifi && !ConnectivityUtils.isWifiConnected(context)) {
            errorCode = SyncErrorCode.NoWifi;
        } else if (notConnected || roaming) {
            // Roaming is reported as NoNetwork even when a connection exists.
            errorCode = SyncErrorCode.NoNetwork;
        } else if (!PermissionChecker.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            errorCode = SyncErrorCode.NoMediaPermission;
        } else if (!SyncServiceHelper.isBatteryAbove(context, (Integer) SyncDeviceSetting.BackupBatteryThreshold.getValue(context))) {
            errorCode = SyncErrorCode.LowBattery;
        }
        return errorCode;
    }

}
