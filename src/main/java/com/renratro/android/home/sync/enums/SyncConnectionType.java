/*
 * Network kinds a sync may use: any connection or Wi-Fi only.
 */
package com.renratro.android.home.sync.enums;

public enum SyncConnectionType
{
    Any,
    Wifi
}
