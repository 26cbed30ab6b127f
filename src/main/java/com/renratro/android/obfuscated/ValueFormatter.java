/*
 * Converts an MP4 header time field into a Date by handing the seconds to metadata-extractor's
 * helper; nothing is checked or cached here.
 */
package com.renratro.android.obfuscated;

import com.drew.lang.DateUtil;

import java.util.Date;

/**
 * Turns the times MP4 headers store into dates.
 */
public final class ValueFormatter {

    private ValueFormatter() {
    }

    /**
     * The stored value counts seconds since 1 January 1904, UTC.
     */
    public static Date format(long seconds) {
        return DateUtil.get1Jan1904EpochDate(seconds);
    }
}
