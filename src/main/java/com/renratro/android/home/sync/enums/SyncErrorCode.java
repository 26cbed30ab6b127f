package com.renratro.android.home.sync.enums;

/**
 * Custom Sync ErrorCodes that will be associated with backup. Sync error codes will be different from the HTTP Status codes sent by Server.
 * Therefore using '-ve' sign for error code Example: -1001.
 */
public enum SyncErrorCode
{

    /**
     * Codes are negative so they never collide with HTTP status codes; the values skip numbers, so
     * they are not contiguous.
     */
    NoNetwork(-1000, "No Network connection"), NoWifi(-1001, "Cellular Backup off. No Wi-Fi"), LowBattery(-1002, "Low Battery"), NoMediaPermission(-1005, "Media Permissions not granted"), BackupTerminated(-1007, "Backup Service was terminated");

    public final int mErrorCode;
    public final String mErrorMessage;

    SyncErrorCode(int errorCode, String errorMessage)
    {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode()
    {
        return mErrorCode;
    }

    public String getErrorMessage()
    {
        return mErrorMessage;
    }
}
