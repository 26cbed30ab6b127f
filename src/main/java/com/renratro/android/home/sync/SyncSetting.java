/*
 * Records the state of sync in stored settings. Each constant's constructor pairs the constant, as
 * the key, with its default in one SettingValueHandler, and getValue and setValue forward to it
 * with the caller's context. The type of each default is the type callers must read back: Integer
 * counts and result codes, Long sizes and times, a SyncResult, and a Boolean.
 */
package com.renratro.android.home.sync;

import android.content.Context;

import com.renratro.android.home.sync.enums.SyncResult;
import com.renratro.android.obfuscated.SettingValueHandler;

/**
 * The state of sync as the sync code last recorded it: start-request results, the last outcome,
 * and the counts of media on the device and waiting for backup.
 */
public enum SyncSetting
{
    /**
     * Result codes of sync start requests (Integer), such as 10 network pending, 20 no storage
     * permission, 30 photos and videos both off, 110 battery low, 130 backup running and 140
     * account records being fetched. 0 means no request has been recorded yet.
     */
    LatestSyncStartRequestResult(0),
    /**
     * Latest and Last are separate keys with the same default, so each is written on its own and
     * neither updates the other.
     */
    LastSyncStartRequestResult(0),

    /**
     * The outcome of the last sync (SyncResult). Nothing has failed before the first one.
     */
    LastSyncResult(SyncResult.Success),

    /**
     * The direction of the last sync (SyncDirection), null before any sync has run.
     */
    LastSyncDirection(null),

    /**
     * Counts and total sizes in bytes from the last media scan (Integer and Long).
     */
    NumberPendingPhotos(0),
    /**
     * Counts default to Integer 0 and sizes to Long 0L. Reading a size as an Integer, or a count
     * as a Long, fails the unchecked cast at the call site.
     */
    NumberPendingVideos(0),
    NumberDevicePhotos(0),
    NumberDeviceVideos(0),
    DevicePhotosFileSize(0L),
    DeviceVideosFileSize(0L),

    /**
     * When the last backup finished and the last file upload completed, in milliseconds since the
     * epoch (Long). 0 means never.
     */
    LastSyncSuccessTime(0L),
    /**
     * Stored apart from LastSyncSuccessTime, so either time may be newer than the other.
     */
    LastFileUploadComplete(0L),

    /**
     * Whether the device's own camera app is running for the spaceless camera (Boolean).
     */
    SpacelessCameraNativeRunning(false);

    /**
     * One handler per constant, public so callers can reach it directly.
     */
    public final SettingValueHandler mValueHandler;

    /**
     * Called once for each constant when the enum loads, so each constant owns a single handler.
     */
    private SyncSetting(Object defaultValue)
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
        // The context is taken per call rather than stored, so the enum keeps no reference to any
        // activity.
        mValueHandler.setValue(context, value);
    }

}
