/*
 * Converts byte counts into binary kilobytes, megabytes or gigabytes, either as locale-formatted
 * text or as a rounded double. The three public formatters only pick the unit size and label. All
 * of them go through formatIn, which divides exactly and leaves the rounding to the caller's
 * pattern and mode.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Turns byte counts into sizes for display and reports. Units are binary: a kilobyte is 1,024
 * bytes, a megabyte 1,024 kilobytes and a gigabyte 1,024 megabytes.
 */
public final class ByteFormatter {

    public static final long KILOBYTE = 1024L;
    public static final long MEGABYTE = KILOBYTE * 1024L;
    /**
     * 1,073,741,824 bytes; these products fit easily in a long.
     */
    public static final long GIGABYTE = MEGABYTE * 1024L;

    /**
     * The size in gigabytes, formatted with the DecimalFormat pattern and rounding given, in the
     * default locale's digits and separators. With the unit, " GB" follows the number. Example:
     * 1,610,612,736 bytes with "#,##0.#" and HALF_EVEN gives "1.5 GB".
     */
    @NonNull
    public static String format(long bytes, @NonNull String pattern, @NonNull RoundingMode roundingMode, boolean withUnit) {
        return formatIn(bytes, GIGABYTE, "GB", pattern, roundingMode, withUnit);
    }

    /**
     * As format, in megabytes.
     */
    @NonNull
    public static String formatMb(long bytes, @NonNull String pattern, @NonNull RoundingMode roundingMode, boolean withUnit) {
        return formatIn(bytes, MEGABYTE, "MB", pattern, roundingMode, withUnit);
    }

    /**
     * As format, in kilobytes.
     */
    @NonNull
    public static String formatKb(long bytes, @NonNull String pattern, @NonNull RoundingMode roundingMode, boolean withUnit) {
        return formatIn(bytes, KILOBYTE, "KB", pattern, roundingMode, withUnit);
    }

    /**
     * The size in gigabytes rounded half up to two decimals, for analytics properties, which are
     * numbers rather than text. Example: 536,870,912 bytes gives 0.5.
     */
    public static double toGigabytes(long bytes) {
        // The scale is fixed at two decimals, so the division ends even when the quotient does
        // not. Example: 104,857,600 bytes is 0.09765625 GB, which rounds up to 0.10.
        return BigDecimal.valueOf(bytes)
                         .divide(BigDecimal.valueOf(GIGABYTE), 2, RoundingMode.HALF_UP)
                         .doubleValue();
    }

    /**
     * The division is done in BigDecimal, so the rounding mode decides the last digit rather than
     * a binary fraction just above or below it. The unit sizes are powers of two, so the quotient
     * always ends and is exact.
     */
    @NonNull
    public static String formatIn(long bytes, long unitSize, @NonNull String unit, @NonNull String pattern,
                                  @NonNull RoundingMode roundingMode, boolean withUnit) {
        // A new DecimalFormat is built on each call, because DecimalFormat is not thread-safe and
        // the pattern and mode differ between callers.
        DecimalFormat decimalFormat = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.getDefault()));
        decimalFormat.setRoundingMode(roundingMode);
        // Example: formatMb(1,572,864, "0.0", HALF_EVEN, true) divides to exactly 1.5 and gives
        // "1.5 MB". With the pattern "0" and HALF_EVEN, the same value gives "2".
        BigDecimal value = BigDecimal.valueOf(bytes).divide(BigDecimal.valueOf(unitSize));
        String text = decimalFormat.format(value);
        return withUnit ? text + " " + unit : text;
    }
}
