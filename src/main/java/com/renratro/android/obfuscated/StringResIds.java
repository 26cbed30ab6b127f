/*
 * Collects, as constants, the R.string ids the sync and backup code looks texts up by, so that
 * code refers to them through one class. They are grouped by use: account urls, tags for posted
 * files, the notification channel name and date format, progress texts, result titles, and the
 * texts for each way a sync ends badly or does not start. Only ids are held here; the texts
 * themselves are read through a Context where they are used.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.mediabackup.vault.R;

/**
 * Ids of the string resources the sync code reads: the account file-record urls and the texts of
 * the sync notification. They are taken from R, so they always match the packaged resource table.
 */
public final class StringResIds {

    /**
     * Both urls take the account id as their first argument; the delta url takes, as its second,
     * the time in milliseconds since which changes are wanted.
     */
    public static final int api_sync_account_filter_url = R.string.api_sync_account_filter_url;
    public static final int api_sync_account_delta_url = R.string.api_sync_account_delta_url;

    /**
     * Tags a backup adds to a file it posts: a photo taken with a front camera, the file's album
     * (unless it is the app's own gallery folder), a favourite and a motion photo.
     */
    public static final int selfie_tag_name = R.string.selfie_tag_name;
    public static final int gallery_folder_name = R.string.gallery_folder_name;
    public static final int explore_tag_favorites = R.string.explore_tag_favorites;
    public static final int motion_photo_tag_name = R.string.motion_photo_tag_name;

    /**
     * Also the id and name of the notification channel.
     */
    public static final int app_name = R.string.app_name;

    /**
     * A SimpleDateFormat pattern for the completion time shown by sync_notification_complete,
     * which takes the formatted time as its only argument.
     */
    public static final int sync_date_format = R.string.sync_date_format;
    public static final int sync_notification_complete = R.string.sync_notification_complete;

    /**
     * Progress texts: the check before a run starts, a backup with and without a file count, and a
     * restore.
     */
    public static final int sync_notification_pre_check = R.string.sync_notification_pre_check;
    public static final int sync_notification_in_progress_backup = R.string.sync_notification_in_progress_backup;
    public static final int sync_notification_in_progress_backup_with_count = R.string.sync_notification_in_progress_backup_with_count;
    public static final int sync_notification_in_progress_restore = R.string.sync_notification_in_progress_restore;

    /**
     * Titles of the final notification, one for each direction and each way it ended, success or
     * stop.
     */
    public static final int sync_notification_title_backup_success = R.string.sync_notification_title_backup_success;
    public static final int sync_notification_title_backup_stop = R.string.sync_notification_title_backup_stop;
    public static final int sync_notification_title_restore_success = R.string.sync_notification_title_restore_success;
    public static final int sync_notification_title_restore_stop = R.string.sync_notification_title_restore_stop;

    /**
     * Texts for the reasons a sync ends without success or does not start: battery, charging,
     * network, storage on the device or the web side, a stop by the user, and an unavailable
     * server or system.
     */
    public static final int sync_notification_low_battery = R.string.sync_notification_low_battery;
    public static final int sync_notification_not_charging = R.string.sync_notification_not_charging;
    public static final int sync_notification_network_conflict = R.string.sync_notification_network_conflict;
    public static final int sync_notification_network_error = R.string.sync_notification_network_error;
    public static final int sync_notification_phone_storage_exceeded = R.string.sync_notification_phone_storage_exceeded;
    public static final int sync_notification_web_storage_exceeded = R.string.sync_notification_web_storage_exceeded;
    public static final int sync_notification_user_stopped = R.string.sync_notification_user_stopped;
    public static final int sync_notification_server_unavailable = R.string.sync_notification_server_unavailable;
    public static final int sync_notification_system_unavailable = R.string.sync_notification_system_unavailable;

    /**
     * No instances: the class only holds constants.
     */
    private StringResIds() {
    }
}
