/*
 * Each constant's constructor builds one SettingValueHandler from the constant and its default,
 * and getValue and setValue forward to it with the caller's context. The defaults fix each value's
 * type: a SyncConnectionType, an Integer and Booleans.
 */
package com.renratro.android.home.sync;

import android.content.Context;

import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.obfuscated.SettingValueHandler;

/**
 * The user's backup choices on this device.
 */
public enum SyncDeviceSetting
{
    /**
     * The networks a backup may use (SyncConnectionType). Backups wait for Wi-Fi until cellular
     * backup is turned on.
     */
    BackupConnectionType(SyncConnectionType.Wifi),

    /**
     * The lowest battery level, in percent, at which a backup runs when the device is not
     * charging (Integer).
     */
    BackupBatteryThreshold(20),

    /**
     * Which media types are backed up (Boolean). Both are on until the user turns one off.
     */
    BackupPhotosEnabled(true),
    /**
     * Photos and videos are separate flags, so either can be turned off alone.
     */
    BackupVideosEnabled(true),

    /**
     * Whether a file is deleted from the device once it is uploaded (Boolean).
     */
    DeleteFileAfterUpload(false);

    /**
     * One handler per constant, public so callers can reach it directly.
     */
    public final SettingValueHandler mValueHandler;

    /**
     * Runs once per constant at class load; the constant itself serves as the stored key.
     */
    private SyncDeviceSetting(Object defaultValue)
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
        // The context is passed per call and never kept, so the enum holds no reference to a
        // screen.
        mValueHandler.setValue(context, value);
    }

}
