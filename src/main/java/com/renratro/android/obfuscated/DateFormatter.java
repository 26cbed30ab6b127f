/*
 * Builds one SimpleDateFormat from the user's locale when constructed and reuses it for every call
 * to format.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the date of a file as its month and year, for example "March 2020", in the order and
 * words of the user's language. The gallery's fast scroller shows it while the list is dragged.
 */
public class DateFormatter {

    private final SimpleDateFormat format;

    public DateFormatter(@NonNull Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // The skeleton asks for the full month name and a four-digit year; Android orders and
        // punctuates it for the locale, giving "MMMM yyyy" in US English. The locale is read only
        // here.
        format = new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, "MMMMyyyy"), locale);
    }

    /**
     * time is in milliseconds since 1970, as MediaFile.fileCreationDate holds it.
     */
    @NonNull
    public String format(long time) {
        return format.format(new Date(time));
    }
}
