/*
 * Stored settings for file sync progress, cloud storage figures and transfer tuning. Each constant
 * hands itself, as the key, and its default to one SettingValueHandler in the constructor.
 * getValue and setValue forward to that handler with the caller's context. The default's type is
 * the type a caller must request: Boolean, Integer, Long or String.
 */
package com.renratro.android.home.sync.file;

import android.content.Context;

import com.renratro.android.obfuscated.SettingValueHandler;

/**
 * File sync progress and tuning: how far the account's file records and the device scan have
 * got, the cloud storage figures, and the batch sizes and thread count used for transfers.
 */
public enum FileSyncSetting
{
    /**
     * Milestones (Boolean), none reached on a fresh install.
     */
    AccountFileRecordsFetched(false),
    /**
     * Each milestone is its own key and starts false, so reaching one sets nothing else.
     */
    FirstScanDone(false),
    FirstBackupDone(false),
    FirstUploadEventSent(false),

    /**
     * True until the first scan has been reported (Boolean).
     */
    FirstScan(true),

    /**
     * The number of files the last device scan found (Integer).
     */
    FileCountAfterScan(0),

    /**
     * When the account's full file list was last requested, in milliseconds since the epoch
     * (Long). 0 means never.
     */
    LastFilterCallTime(0L),

    /**
     * Cloud storage figures from the server: limit and use in bytes (Long), the number of files
     * (Long) and the plan's display name (String).
     */
    FileStorageLimit(0L),
    /**
     * Both figures are bytes; for example, a 5 GiB limit is stored as 5,368,709,120.
     */
    FileStorageUsed(0L),
    /**
     * A Long like the byte figures, although it is a count, so read it as Long.
     */
    NumberOfFilesInCloud(0L),
    StorageDisplayName(null),

    /**
     * Files per request when fetching account records, posting new files and trashing files
     * (Integer).
     */
    FileBatchSize(50),
    /**
     * All three batch sizes start at 50, as separate keys, so each can be tuned alone.
     */
    FilePostBatchSize(50),
    FileTrashBatchSize(50),

    /**
     * Threads a file sync operation runs its transfers on (Integer). The Application sets it
     * from the file_upload_thread_count resource at every start.
     */
    FileOperationThreadCount(1);

    /**
     * One handler per constant, public so callers can reach it directly.
     */
    public final SettingValueHandler mValueHandler;

    /**
     * Runs once per constant at class load, passing the constant itself as the stored key.
     */
    private FileSyncSetting(Object defaultValue)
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
        // The context is passed per call and not kept, so the enum holds no reference to any
        // component.
        mValueHandler.setValue(context, value);
    }

}
