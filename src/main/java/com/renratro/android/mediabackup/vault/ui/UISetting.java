/*
 * Persistent UI state, one enum constant per stored key, each backed by a SettingValueHandler
 * built from the constant and its default. The default's type is the type a fresh install reads
 * back, so getValue must be asked for that type, for example Boolean for ShareTooltipShown or Long
 * for LastAppLaunch. getValue and setValue only forward to the handler with the caller's Context.
 */
package com.renratro.android.mediabackup.vault.ui;

import android.content.Context;

import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.obfuscated.SettingValueHandler;

/**
 * What the screens remember between runs: one-time hints and dialogs already shown, the user's
 * choices, and the state the screens were left in.
 */
public enum UISetting
{
    /**
     * One-time hints, dialogs and milestones (Boolean), none shown or reached on a fresh install.
     */
    ShareTooltipShown(false),
    EditToolTipDisplayed(false),
    ScanningDialogShown(false),
    FirstBackupDoneMessageShown(false),
    FirstAlbumSyncDone(false),
    FirstFreeUpSpaceDone(false),
    PA4CardClicked(false),
    PA4CardDismissed(false),
    DocumentBackupCampaignPopShown(false),
    DocumentBackupCampaignUserAdded(false),
    ServerThrowbackDatabaseChecked(false),
    SpacelessCameraAddShortcutShown(false),
    SpacelessCameraShortcutConfirmationShown(false),
    SpacelessCameraShortcutPreOreoAdded(false),

    /**
     * One-shot flags (Boolean), true until the first time has passed.
     */
    ShowSpacelessCameraNotificationMessage(true),
    /**
     * IsFirstAppLaunch reads true until something stores false. Storing null returns it to true,
     * so the next launch again counts as the first.
     */
    IsFirstAppLaunch(true),

    /**
     * Whether the app lock is on (Boolean).
     */
    SecureAppSwitch(false),

    /**
     * Whether the launcher shows a badge count on the app icon (Boolean).
     */
    BadgeCounterSupported(false),

    /**
     * The face tagging privacy choice (Integer): 1 opted in, -2 hidden, anything else not yet
     * decided, which shows the activation prompt. FaceTaggingPrivacySent (Boolean) records that the
     * choice reached the server.
     */
    FaceTaggingPrivacyState(0),
    FaceTaggingPrivacySent(false),

    /**
     * The notification and media permissions as last reported to analytics, 1 granted and 0 not
     * (Integer). Until the first report they read false, so the first check always reports.
     */
    NotificationPermission(false),
    /**
     * The default is Boolean false while reports store 0 or 1 as Integers, so a read must expect
     * either type.
     */
    MediaPermission(false),

    /**
     * The screen the user is on, by its UIEventScreen name (String). The app opens on the gallery.
     */
    CurrentTab(UIEventScreen.Gallery.toString()),

    /**
     * The state of the backup progress icon and dialog (Integer): -1 hidden, 1 to 7 the dialog
     * states. It starts at 1, scanning.
     */
    LastBackupProgressState(1),

    /**
     * Backup progress shown in the gallery (Integer and String): files done in the current sync
     * and the thumbnail of the last one completed.
     */
    LastSyncProgressDoneCount(0),
    LastCompletedThumbnailPath(null),

    /**
     * The last photo and video opened full screen, by file id (String).
     */
    LastImageViewedFileId(null),
    LastVideoViewedFileId(null),

    /**
     * File ids kept in the full-screen cache, most recent first, separated by commas (String).
     */
    FullScreenCachedIdsCsv(null),

    /**
     * Counts (Integer): throwback screens opened and albums on the account.
     */
    OpenThrowbacksCount(0),
    AlbumCount(0),

    /**
     * Bytes that free-up-space could delete from the device (Long).
     */
    DeletableFileSize(0L),

    /**
     * Times in milliseconds since the epoch (Long): the last app launch, and the last change of
     * the server's explore data. 0 means none, so the next explore fetch is not taken as up to
     * date.
     */
    LastAppLaunch(0L),
    /**
     * The L suffix makes these defaults Long rather than Integer, matching the millisecond times
     * stored here.
     */
    LastModifiedDateExploreServer(0L);

    public final SettingValueHandler mValueHandler;

    private UISetting(Object defaultValue)
    {
        // Passes the constant itself as the key, so renaming a constant changes which stored value
        // it reads.
        mValueHandler = new SettingValueHandler(this, defaultValue, null, false);
    }

    /**
     * Returns the stored value of this setting.
     */
    public <T> T getValue(Context context)
    {
        // The generic return is an unchecked cast; the caller must request the stored type.
        return mValueHandler.getValue(context);
    }

    /**
     * Stores a new value for this setting; null clears it back to the default.
     */
    public void setValue(Context context, Object value)
    {
        mValueHandler.setValue(context, value);
    }

}
