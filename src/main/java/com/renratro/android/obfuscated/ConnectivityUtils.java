/*
 * Answers network questions from the ConnectivityManager's active network and from the global
 * auto-time setting. Every network check goes through getActiveNetworkInfo, which yields null when
 * the service or an active network is missing, and each check treats null as false. canSync
 * combines the stored backup connection type with the current connection through
 * SyncServiceHelper.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;

/**
 * Static checks of the device's network connection and of the settings that network work
 * depends on.
 */
public final class ConnectivityUtils {

    /**
     * Returns true if the device has an active network that is connected, of any type.
     */
    public static boolean isConnected(@NonNull Context context) {
        // isConnected rules out a network that is present but still connecting or disconnected.
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Returns true if there is no connected network at all, as opposed to a connection of the
     * wrong type.
     */
    public static boolean isNetworkUnavailable(@NonNull Context context) {
        // A connected network of any type makes this false, for example mobile data when backups
        // are Wi-Fi only.
        return !isConnected(context);
    }

    /**
     * Returns true if the active network is a connected Wi-Fi network.
     */
    public static boolean isWifiConnected(@NonNull Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // Only the active network's type counts; a Wi-Fi network that is not the active one is not
        // seen.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Returns true if the active network is a connected mobile data network.
     */
    public static boolean isCellularConnected(@NonNull Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Returns true if the active network is a mobile network roaming away from its home
     * carrier.
     */
    public static boolean isRoaming(@NonNull Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isRoaming();
    }

    /**
     * Returns true if the current connection is one the user allows backups on: Wi-Fi only when
     * the backup connection type is Wifi, Wi-Fi or mobile data otherwise.
     */
    public static boolean canSync(@NonNull Context context) {
        // The stored setting comes back as an Object and is cast here, so it must hold a
        // SyncConnectionType.
        SyncConnectionType connectionType = (SyncConnectionType) SyncDeviceSetting.BackupConnectionType.getValue(context);
        return SyncServiceHelper.canSyncOn(context, connectionType);
    }

    /**
     * Returns true if the device takes its time from the network. When it does not, the clock may
     * have been set by hand and tokens can look expired or not yet valid.
     */
    public static boolean isAutoTimeEnabled(@NonNull Context context) {
        // A missing setting reads as 0, so the device then counts as not using network time.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) != 0;
    }

    /**
     * Returns null when there is no active network or the connectivity service is missing.
     */
    private static NetworkInfo getActiveNetworkInfo(@NonNull Context context) {
        ConnectivityManager connectivityManager = SystemServiceProvider.getSystemService(context, Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as no network.
        if (connectivityManager == null) {
            return null;
        }
        return connectivityManager.getActiveNetworkInfo();
    }
}
