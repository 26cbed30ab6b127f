/*
 * Sync directions, each paired with a lowercase name that toString returns.
 */
package com.renratro.android.home.sync.enums;

import androidx.annotation.Nullable;

/**
 * Direction of a sync.
 */
public enum SyncDirection
{
    Backup("backup"), Restore("restore");

    public final String mName;

    SyncDirection(String name)
    {
        mName = name;
    }

    @Nullable
    public static SyncDirection fromString(String str)
    {
        for (SyncDirection value : values())
        {
            // This matches the constant name, not mName, ignoring case: "BACKUP" gives Backup,
            // while null or unknown text gives null.
            if (value.name().equalsIgnoreCase(str))
            {
                return value;
            }
        }
        return null;
    }

    @Override
    public String toString()
    {
        return mName;
    }
}
