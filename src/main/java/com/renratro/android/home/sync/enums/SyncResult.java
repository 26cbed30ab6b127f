/*
 * Outcomes a sync can end with, from success through user stops and resource limits to network,
 * server or sync failures.
 */
package com.renratro.android.home.sync.enums;

/**
 * Possible sync results.
 */
public enum SyncResult
{
    Success, UserStopped, LowBattery, NotCharging, NetworkError, NetworkSettingsConflict, DeviceStorageExceeded, CloudStorageExceeded, SystemUnavailable, ServerUnavailable, SyncFailed, SyncException, ThumbnailGenerationFailed
}
