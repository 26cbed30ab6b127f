/*
 * Copies each R.drawable id into a constant of the same name, so callers can pick an icon without
 * referring to R. The private constructor leaves the class usable only through these static
 * fields.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.mediabackup.vault.R;

/**
 * Small icons of the sync notification, one for each kind of result it reports.
 */
public final class DrawableResIds {

    public static final int sync_notification_in_progress = R.drawable.sync_notification_in_progress;
    public static final int sync_notification_success = R.drawable.sync_notification_success;
    public static final int sync_notification_low_battery = R.drawable.sync_notification_low_battery;
    public static final int sync_notification_no_network = R.drawable.sync_notification_no_network;
    public static final int sync_notification_no_wifi = R.drawable.sync_notification_no_wifi;
    public static final int sync_notification_low_storage = R.drawable.sync_notification_low_storage;
    public static final int sync_notification_low_cloud_storage = R.drawable.sync_notification_low_cloud_storage;

    private DrawableResIds() {
    }
}
