package com.renratro.android.obfuscated;

/**
 * Names the app's own notifications are posted under. A notification is replaced or cancelled
 * only through the same tag and id it was posted with.
 */
public final class NotificationIds {

    /**
     * Tag of the push-message notifications. MixpanelNotificationService posts under it and
     * MixpanelManager cancels under it, so the two must keep using this constant.
     */
    public static final String TAG = "com.renratro.android.mediabackup.vault.notification.Mixpanel";
}
