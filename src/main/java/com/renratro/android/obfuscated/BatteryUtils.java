/*
 * Both methods read the extras of an ACTION_BATTERY_CHANGED intent; isCharging fetches the sticky
 * one itself, while getLevel takes one the caller already holds.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import androidx.annotation.Nullable;

/**
 * Reads the battery state from the system's sticky battery broadcast.
 */
public final class BatteryUtils {

    /**
     * True while the device is plugged in, whether the battery is still charging or already full.
     */
    public static boolean isCharging(Context context) {
        // Registering a null receiver only returns the last sticky battery broadcast and does not
        // listen for later ones; null means none is available.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus == null) {
            return false;
        }
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // The plugged extra also covers a device that is connected but reports neither a charging
        // nor a full status.
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
                || batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    /**
     * The battery level in percent from a battery broadcast, for example 50 for level 5 of scale
     * 10. A missing broadcast or level counts as a full battery, so a device that reports none is
     * never held back for its battery.
     */
    public static int getLevel(@Nullable Intent batteryStatus) {
        if (batteryStatus == null) {
            return 100;
        }
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return 100;
        }
        // Integer division truncates, so level 199 of scale 200 gives 99, not 99.5.
        return level * 100 / scale;
    }

    private BatteryUtils() {
    }
}
