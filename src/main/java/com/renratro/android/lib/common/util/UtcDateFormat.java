/*
 * Parses UTC ISO-8601 timestamps by trying two strict patterns in turn, the millisecond form
 * first, and returning the first result that consumes the whole string.
 */
package com.renratro.android.lib.common.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the UTC timestamps the account service sends in its token expiry headers, in ISO-8601
 * form with or without milliseconds: "2024-05-01T12:30:00Z" or "2024-05-01T12:30:00.250Z".
 * An instance is not thread safe.
 */
public class UtcDateFormat {

    /**
     * The order matters: for "12:30:00Z" the millisecond pattern fails at the missing dot and
     * returns null, so the second pattern takes it.
     */
    public final SimpleDateFormat[] formats = {
            createFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"),
            createFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
    };

    /**
     * Throws IllegalArgumentException for a null or unreadable value, since a missing expiry
     * cannot be given a safe default.
     */
    public Date parse(String value) {
        if (value != null) {
            for (SimpleDateFormat format : formats) {
                // A new position for each pattern, since a failed attempt leaves the previous
                // one's index behind.
                ParsePosition position = new ParsePosition(0);
                Date date = format.parse(value, position);
                // The whole value must match, so trailing text is not silently dropped.
                if (date != null && position.getIndex() == value.length()) {
                    return date;
                }
            }
        }
        throw new IllegalArgumentException("Not a UTC date: " + value);
    }

    private static SimpleDateFormat createFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Fixed to UTC, so the trailing Z, which is matched only as a literal, is read as UTC and
        // not in the device's zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them over
        // into the next year.
        format.setLenient(false);
        return format;
    }
}
