/*
 * Logcat destination. open and close only toggle the flag, and append maps the entry's Level to a
 * logcat priority and prints the message, with any stack trace, under the category tag. The
 * inherited Layout is not used.
 */
package com.renratro.android.lib.log.appender;

import android.util.Log;

import com.renratro.android.lib.log.Level;

import java.io.IOException;

/**
 * Writes entries to logcat, tagged with the logger's category. Logcat adds time, thread and
 * priority itself, so only the message and the stack trace are written.
 */
public class ConsoleAppender extends AbstractAppender {

    @Override
    public void append(String loggerName, String category, long threadId, Level level, String message, Throwable throwable) {
        // Entries that arrive before open or after close are dropped without notice.
        if (!isOpen) {
            return;
        }
        String text = message;
        if (throwable != null) {
            // The trace follows the message on new lines and is printed in the same println call.
            text = message + '\n' + Log.getStackTraceString(throwable);
        }
        Log.println(toPriority(level), category, text);
    }

    /**
     * FATAL maps to ASSERT, the highest priority logcat has.
     */
    public static int toPriority(Level level) {
        switch (level) {
            case DEBUG:
                return Log.DEBUG;
            case INFO:
                return Log.INFO;
            case WARN:
                return Log.WARN;
            case ERROR:
                return Log.ERROR;
            default:
                // Reached only by FATAL, the one Level without its own case.
                return Log.ASSERT;
        }
    }

    @Override
    public void close() throws IOException {
        isOpen = false;
    }

    @Override
    public void open() throws IOException {
        isOpen = true;
    }
}
