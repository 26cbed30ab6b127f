/*
 * Formats one entry as a line stamped with the time in the device's default time zone, with level,
 * thread id, category and message, followed by the throwable's full stack trace.
 * RollingFileAppender writes the result unchanged.
 */
package com.renratro.android.lib.log.appender;

import com.renratro.android.lib.log.Level;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns one log entry into one line of text, for example
 * {@code 2024-05-01 10:15:02.120 INFO [12] SyncNotifier: Just Schedule Sync Job..}, followed by the
 * stack trace of the throwable, if there is one.
 */
public class Layout {

    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    public String format(String category, long threadId, Level level, String message, Throwable throwable) {
        // SimpleDateFormat is not thread safe, so each call makes its own.
        String time = new SimpleDateFormat(DATE_PATTERN, Locale.US).format(new Date());
        StringBuilder line = new StringBuilder();
        // The level is written by its enum name, such as WARN; the logger's full name is not part
        // of the line, only its category.
        line.append(time).append(' ').append(level).append(" [").append(threadId).append("] ")
                .append(category).append(": ").append(message).append('\n');
        if (throwable != null) {
            StringWriter trace = new StringWriter();
            // printStackTrace also prints causes and suppressed exceptions, and ends every line
            // with a line break, so the next entry starts on a line of its own.
            throwable.printStackTrace(new PrintWriter(trace));
            line.append(trace);
        }
        return line.toString();
    }
}
