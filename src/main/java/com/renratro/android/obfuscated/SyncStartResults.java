/*
 * Names the int codes stored for sync start requests and checks whether a stored value is one of
 * them. These values are what gets saved, so changing one makes earlier saved results read as a
 * different code or as invalid.
 */
package com.renratro.android.obfuscated;

/**
 * The result codes a sync start request is recorded with in SyncSetting.LatestSyncStartRequestResult
 * and LastSyncStartRequestResult. 0 means no request has been recorded.
 */
public final class SyncStartResults {

    public static final int NETWORK_PENDING = 10;
    public static final int NO_STORAGE_PERMISSION = 20;
    public static final int BACKUP_TURNED_OFF = 30;
    public static final int NOTHING_PENDING = 40;
    public static final int BATTERY_LOW = 110;
    public static final int NOT_CHARGING = 120;
    public static final int BACKUP_RUNNING = 130;
    public static final int FETCHING_ACCOUNT_RECORDS = 140;

    /**
     * The code for the media types that still have files waiting: a backup can run while either
     * has some, and otherwise there is nothing to back up.
     */
    public static int getResultCode(boolean photosPending, boolean videosPending) {
        // Example: no photos and some videos pending gives BACKUP_RUNNING, 130; neither pending
        // gives NOTHING_PENDING, 40.
        return photosPending || videosPending ? BACKUP_RUNNING : NOTHING_PENDING;
    }

    public static boolean isValid(int resultCode) {
        // 0, the value for no recorded request, falls to default and is not valid.
        switch (resultCode) {
            case NETWORK_PENDING:
            case NO_STORAGE_PERMISSION:
            case BACKUP_TURNED_OFF:
            case NOTHING_PENDING:
            case BATTERY_LOW:
            case NOT_CHARGING:
            case BACKUP_RUNNING:
            case FETCHING_ACCOUNT_RECORDS:
                return true;
            default:
                return false;
        }
    }

    private SyncStartResults() {
    }
}
