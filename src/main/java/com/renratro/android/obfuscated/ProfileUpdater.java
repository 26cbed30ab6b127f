/*
 * Builds one analytics people-profile update from stored settings, permission checks, device and
 * cloud media counts, storage sizes and pending or restricted file counts, then sends it. Before
 * building, it syncs the notification and media permission values stored in settings and tracks an
 * event for each one that changed. Each count-and-size group is turned into string properties
 * through formatSizes, and a group whose result is null is left out. Fields that need a newer
 * Android version or a missing system service are reported as the string "Not Supported" rather
 * than a boolean.
 */
package com.renratro.android.obfuscated;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.mixpanel.MixpanelProperties;
import com.renratro.android.mediabackup.vault.ui.UISetting;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ProfileUpdater {
    public static Logger LOG = LoggerFactory.getLogger(ProfileUpdater.class);

    /**
     * Returns true without sending anything until setup has completed, true after the profile is
     * sent, and false when anything inside the try block throws; syncPermissions runs outside it,
     * so its exceptions reach the caller.
     */
    public static boolean updateMixpanelProfile(Context context) {

        // Nothing to report before setup is completed.
        boolean setupCompleted = (Boolean) DeviceSetting.SetupCompleted.getValue(context);
        if (!setupCompleted) {
            return true;
        }

        MixpanelManager.migratePeopleProfile(context);

        syncPermissions(context);
        try {
            // 34 is only an initial capacity; the map grows if more properties are put.
            Map<String, Object> properties = new HashMap<>(34);
            String loginType = (String) DeviceSetting.ProvisionType.getValue(context);
            // A missing provision type is reported as "Email".
            if (loginType == null) {
                loginType = "Email";
            }
            properties.put(MixpanelProperties.LoginType.toString(), loginType);
            // True only when the backup connection type is Any; any other type reports false.
            properties.put(MixpanelProperties.IsCellularBackupEnabled.toString(), SyncDeviceSetting.BackupConnectionType.getValue(context) == SyncConnectionType.Any);
            properties.put(MixpanelProperties.IsMediaPermissionEnabled.toString(), PermissionChecker.hasStoragePermission(context));
            properties.put(MixpanelProperties.IsSupportAppInstalled.toString(), AppLauncher.isAppInstalled(context, context.getString(R.string.home_app_package_name)));
            properties.put(MixpanelProperties.IsNotificationPermissionEnabled.toString(), NotificationHelper.areNotificationsEnabled(context));
            properties.put(MixpanelProperties.TotalAlbumCount.toString(), UISetting.AlbumCount.getValue(context));
            // The trailing Z is a literal, not a zone pattern, so the UTC zone set next is what
            // makes it accurate; e.g. epoch 0 formats as 1970-01-01T00:00Z, with seconds dropped.
            DateFormat iso8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
            iso8601.setTimeZone(TimeZone.getTimeZone("UTC"));
            properties.put(MixpanelProperties.LastAppLaunch.toString(), ScreenLauncher.formatTime(iso8601, (Long) UISetting.LastAppLaunch.getValue(context)));
            properties.put(MixpanelProperties.LastBackupComplete.toString(), ScreenLauncher.formatTime(iso8601, (Long) SyncSetting.LastSyncSuccessTime.getValue(context)));
            properties.put(MixpanelProperties.LastFileUploadComplete.toString(), ScreenLauncher.formatTime(iso8601, (Long) SyncSetting.LastFileUploadComplete.getValue(context)));
            // Viewed file ids are put only when set, so an unset id leaves the key absent instead
            // of holding null.
            if (UISetting.LastImageViewedFileId.getValue(context) != null) {
                properties.put(MixpanelProperties.LastImageViewedFileId.toString(), UISetting.LastImageViewedFileId.getValue(context));
            }
            if (UISetting.LastVideoViewedFileId.getValue(context) != null) {
                properties.put(MixpanelProperties.LastVideoViewedFileId.toString(), UISetting.LastVideoViewedFileId.getValue(context));
            }

            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Stays the string unless the service exists and the device runs Android P or later,
            // so this property is either a Boolean or "Not Supported".
            Object isRestricted = "Not Supported";

            if (activityManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) isRestricted = activityManager.isBackgroundRestricted();
            properties.put(MixpanelProperties.IsBackgroundRestricted.toString(), isRestricted);

            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Reports whether power-save mode is on under the battery optimization key, or "Not
            // Supported" when the power service is missing.
            properties.put(MixpanelProperties.IsBatteryOptimizationEnabled.toString(), powerManager != null ? powerManager.isPowerSaveMode() : "Not Supported");

            properties.put(MixpanelProperties.BadgeCounterSupported.toString(), UISetting.BadgeCounterSupported.getValue(context));

            Object darkModeSetting = "Not Supported";
            // Dark mode is only queried on Android Q or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                darkModeSetting = ScreenLauncher.isDarkMode(context);
            }

            properties.put(MixpanelProperties.DarkModeEnabled.toString(), darkModeSetting);

            String packageName = context.getString(R.string.password_manager_app_package_name);
            // An empty package name resource short-circuits to false without an installed-app
            // lookup.
            properties.put(
                    MixpanelProperties.PasswordsAppInstalled.toString(),
                    !TextUtils.isEmpty(packageName) && AppLauncher.isAppInstalled(context, packageName));

            // Uses the same minute-precision UTC format, stamped with the current time.
            properties.put(MixpanelProperties.ProfileUpdated.toString(), iso8601.format(new Date()));

            FreeUpSizeCalculator sizeCalculator = new FreeUpSizeCalculator(context);

            // Device counts and sizes come from sync settings as boxed values, cast to int and
            // long here.
            int photoCount = (int) SyncSetting.NumberDevicePhotos.getValue(context);
            int videoCount = (int) SyncSetting.NumberDeviceVideos.getValue(context);
            long photoSize = (long) SyncSetting.DevicePhotosFileSize.getValue(context);
            long videoSize = (long) SyncSetting.DeviceVideosFileSize.getValue(context);
            String[] deviceArrayNames = new String[]{
                    MixpanelProperties.TotalPhotosOnDevice.toString(),
                    MixpanelProperties.TotalVideosOnDevice.toString(),
                    MixpanelProperties.TotalFilesOnDevice.toString(),
                    MixpanelProperties.TotalPhotoSizeOnDeviceInGB.toString(),
                    MixpanelProperties.TotalVideoSizeOnDeviceInGB.toString(),
                    MixpanelProperties.TotalFileSizeOnDeviceInGB.toString()
            };
            // Values line up with deviceArrayNames by index: photos, videos, their sum, then photo
            // size, video size and their sum; e.g. 120 photos and 30 videos give 150 total files.
            long[] deviceArray = new long[]{photoCount, videoCount, photoCount + videoCount, photoSize, videoSize, photoSize + videoSize};
            // A null result adds nothing, so the whole device group is left out of the profile.
            HashMap<String, String> deviceReportProps = MixpanelManager.formatSizes(deviceArrayNames, deviceArray);
            if (deviceReportProps != null) {
                properties.putAll(deviceReportProps);
            }

            // Cloud figures come from a string-keyed map; the four keys read here feed the same
            // six-slot layout as the device group.
            HashMap<String, Long> countAndSize = sizeCalculator.getCloudCounts();
            long cloudPictureCount = countAndSize.get("CloudPictureCount");
            long cloudVideoCount = countAndSize.get("CloudVideoCount");
            long cloudPhotoSize = countAndSize.get("CloudPictureSize");
            long cloudVideoSize = countAndSize.get("CloudVideoSize");
            String[] cloudArrayNames = new String[]{
                    MixpanelProperties.TotalPhotosUploaded.toString(),
                    MixpanelProperties.TotalVideosUploaded.toString(),
                    MixpanelProperties.TotalFilesUploaded.toString(),
                    MixpanelProperties.TotalPhotosSizeUploadedInGB.toString(),
                    MixpanelProperties.TotalVideosSizeUploadedInGB.toString(),
                    MixpanelProperties.TotalFilesSizeUploadedInGB.toString()};
            long[] cloudArray = new long[]{cloudPictureCount, cloudVideoCount, cloudPictureCount + cloudVideoCount, cloudPhotoSize, cloudVideoSize, cloudPhotoSize + cloudVideoSize};
            HashMap<String, String> cloudReportProps = MixpanelManager.formatSizes(cloudArrayNames, cloudArray);
            if (cloudReportProps != null) {
                properties.putAll(cloudReportProps);
            }

            // Internal storage plus external storage directory
            long size = SyncUser.getInternalTotalSize();
            long freeSpace = 0;
            // Total size adds the internal volume and the external storage directory; free space
            // is summed over the same two paths.
            size += SyncUser.getTotalSize(Environment.getExternalStorageDirectory().getAbsolutePath());
            freeSpace += SyncUser.getAvailableSize(SyncUser.getInternalStoragePath());
            freeSpace += SyncUser.getAvailableSize(Environment.getExternalStorageDirectory().getAbsolutePath());

            properties.put(MixpanelProperties.SubscriptionType.toString(), DeviceSetting.PlanName.getValue(context));
            // AnchorId is sent only when Cognito provisioning is on and the Renratro ID feature is
            // off.
            if (FeatureFlags2.isEnabled(context, com.renratro.android.mediabackup.vault.cricket.R.bool.feature_cognito_provisioning)
                    && !FeatureFlags2.isEnabled(context, com.renratro.android.mediabackup.vault.cricket.R.bool.feature_renratro_id)) {
                properties.put(MixpanelProperties.AnchorId.toString(), DeviceSetting.AnchorId.getValue(context));
            }

            String[] storageKeys = new String[]{
                    MixpanelProperties.TotalDeviceStorageAvailableInGB.toString(),
                    MixpanelProperties.TotalDeviceStorageUsedInGB.toString(),
                    MixpanelProperties.TotalDeviceStorageRemainingInGB.toString()
            };
            // The Available key receives the combined total, Used receives total minus free, and
            // Remaining receives free; e.g. a total of 64 with 20 free gives 64, 44 and 20 before
            // formatting.
            long[] storageValues = new long[]{size, size - freeSpace, freeSpace};
            HashMap<String, String> diskUsageProps = MixpanelManager.formatSizes(storageKeys, storageValues);
            if (diskUsageProps != null) {
                properties.putAll(diskUsageProps);
            }

            String[] pendingArrayNames = new String[]{
                    MixpanelProperties.TotalPhotosPending.toString(),
                    MixpanelProperties.TotalVideosPending.toString(),
                    MixpanelProperties.TotalFilesPending.toString(),
                    MixpanelProperties.TotalPhotosSizePendingInGB.toString(),
                    MixpanelProperties.TotalVideosSizePendingInGB.toString(),
                    MixpanelProperties.TotalFilesSizePendingInGB.toString()
            };
            // countFilesByState is read as photo count, video count, photo size, video size, in
            // slots 0 to 3; the totals are built from those pairs.
            long[] pendingArray = MediaFileTags.countFilesByState(context, FileState.PENDING);
            // Pending counts are regrouped into the six-slot layout; e.g. {5, 2, 500, 900} becomes
            // 5, 2, 7, 500, 900 and 1400.
            HashMap<String, String> pendingReportProps = MixpanelManager.formatSizes(pendingArrayNames, new long[]{
                    pendingArray[0],
                    pendingArray[1],
                    pendingArray[0] + pendingArray[1],
                    pendingArray[2],
                    pendingArray[3],
                    pendingArray[2] + pendingArray[3]
            });
            if (pendingReportProps != null) {
                properties.putAll(pendingReportProps);
            }

            String[] skippedArrayNames = new String[]{
                    MixpanelProperties.TotalPhotosSkipped.toString(),
                    MixpanelProperties.TotalVideosSkipped.toString(),
                    MixpanelProperties.TotalFilesSkipped.toString(),
                    MixpanelProperties.TotalPhotosSizeSkippedInGB.toString(),
                    MixpanelProperties.TotalVideosSizeSkippedInGB.toString(),
                    MixpanelProperties.TotalFilesSizeSkippedInGB.toString()
            };

            // Files in the RESTRICTED state are reported under the Skipped keys, using the same
            // slot order as the pending counts.
            long[] skippedArray = MediaFileTags.countFilesByState(context, FileState.RESTRICTED);
            HashMap<String, String> skippedReportProps = MixpanelManager.formatSizes(skippedArrayNames, new long[] {
                    skippedArray[0],
                    skippedArray[1],
                    skippedArray[0] + skippedArray[1],
                    skippedArray[2],
                    skippedArray[3],
                    skippedArray[2] + skippedArray[3]
            });
            if (skippedReportProps != null) {
                properties.putAll(skippedReportProps);
            }
            // Every collected property goes to the people profile in one setMap call, and flush is
            // called before reporting success.
            MixpanelApi mixpanel = MixpanelManager.getMixpanel(context);
            mixpanel.getPeople().setMap(properties);
            mixpanel.flush();
            return true;
        } catch (Exception e) {
            // Only the exception's string form is appended to the message; the stack trace is not
            // passed to the logger.
            LOG.error("Unable to update people profile on mixpanel" + e);
            return false;
        }
    }

    /**
     * For notifications and then media storage, compares the live permission state as 1 or 0 with
     * the value stored in settings; on a difference it stores the new value and tracks an allowed
     * or denied event, so each change is reported once.
     */
    public static void syncPermissions(@NonNull Context context) {
        int selectionValue = NotificationHelper.areNotificationsEnabled(context) ? 1 : 0;
        // A stored Boolean maps to -1, which matches neither 0 nor 1, so it always counts as a
        // change and is replaced by an int.
        int permissionMixpanel = toIntValue(UISetting.NotificationPermission.getValue(context));
        if (permissionMixpanel != selectionValue) {
            UISetting.NotificationPermission.setValue(context, selectionValue);

            // booleanToInt(false) is 0, so this branch runs when notifications are enabled.
            if (selectionValue != booleanToInt(false)) AnalyticsTracker2.trackClick(context, UIView.NotificationPermissionEnabled, (UIEventScreen) null);
            else AnalyticsTracker2.trackClick(context, UIView.NotificationPermissionDenied, (UIEventScreen) null);
        }

        // Media permission is judged by WRITE_EXTERNAL_STORAGE alone.
        selectionValue = PermissionChecker.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ? 1 : 0;
        permissionMixpanel = toIntValue(UISetting.MediaPermission.getValue(context));
        if (permissionMixpanel != selectionValue) {
            UISetting.MediaPermission.setValue(context, selectionValue);

            if (selectionValue != booleanToInt(false)) AnalyticsTracker2.trackClick(context, UIView.MediaPermissionAllowed, (UIEventScreen) null);
            else AnalyticsTracker2.trackClick(context, UIView.MediaPermissionDisabled, (UIEventScreen) null);
        }

        // Queued analytics events are dispatched on every call, whether or not either value
        // changed.
        AnalyticsTracker.dispatchEvents(context);
    }

    public static int toIntValue(Object o) {
        // Any non-Boolean is cast to int, so a stored Integer 1 returns 1 while Boolean true
        // returns -1.
        return o instanceof Boolean ? -1 : (int) o;
    }

    public static int booleanToInt(boolean b) {
        return b ? 1 : 0;
    }
}
