/*
 * Static helper that reports the device's current time zone id; it holds no state.
 */
package com.renratro.android.obfuscated;

import java.util.TimeZone;

/**
 * Time zone names as the file-record API takes them.
 */
public final class TimeZoneUtils {

    /**
     * The device's current time zone id, for example "America/Chicago". It is read on every
     * call, so a change of zone is picked up by the next file posted.
     */
    public static String getDefault() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Private, so the class is only used through its static method.
     */
    private TimeZoneUtils() {
    }
}
