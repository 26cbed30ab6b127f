/*
 * Front end of logging. Each level method passes to the one private log method, which asks the
 * shared LoggerFactory whether the level is enabled, builds the message text and hands it, with
 * the logger's name, category and calling thread id, to the factory's appenders. A Logger holds
 * only its names; every setting is read from the factory.
 */
package com.renratro.android.lib.log;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * A named logger. Each message is formatted once and handed to every appender of the
 * {@link LoggerFactory}, provided its level is at or above the factory's level. The level is read
 * on every call, so loggers held in static fields, created before logging is set up, follow a
 * later change of level too.
 */
public final class Logger {

    /**
     * The full name the logger was asked for, usually a class name.
     */
    public final String name;

    /**
     * The last part of the name, used by the appenders as a short tag.
     */
    public final String category;

    Logger(String name) {
        this.name = name;
        // Keeps everything after the last dot, so "com.a.SyncJobService" gives "SyncJobService";
        // with no dot lastIndexOf returns -1 and the whole name is kept.
        this.category = name.substring(name.lastIndexOf('.') + 1);
    }

    public boolean isDebugEnabled() {
        // Lets callers skip building costly arguments; it makes the same check as log.
        return LoggerFactory.getInstance().isEnabled(Level.DEBUG);
    }

    public void debug(String message, Object... args) {
        log(Level.DEBUG, message, null, args);
    }

    public void debug(String message, Throwable throwable, Object... args) {
        log(Level.DEBUG, message, throwable, args);
    }

    public void info(String message, Object... args) {
        log(Level.INFO, message, null, args);
    }

    public void info(String message, Throwable throwable, Object... args) {
        log(Level.INFO, message, throwable, args);
    }

    public void warn(String message, Object... args) {
        log(Level.WARN, message, null, args);
    }

    public void warn(String message, Throwable throwable, Object... args) {
        log(Level.WARN, message, throwable, args);
    }

    public void error(String message, Object... args) {
        log(Level.ERROR, message, null, args);
    }

    public void error(String message, Throwable throwable, Object... args) {
        log(Level.ERROR, message, throwable, args);
    }

    /**
     * The message is only formatted when the level is enabled, so disabled debug calls cost
     * little.
     */
    private void log(Level level, String message, Throwable throwable, Object[] args) {
        LoggerFactory factory = LoggerFactory.getInstance();
        if (!factory.isEnabled(level)) {
            return;
        }
        // The thread id is taken on the calling thread, so it names the thread that logged the
        // entry; Layout prints it in brackets.
        factory.append(name, category, Thread.currentThread().getId(), level, format(message, args), throwable);
    }

    /**
     * Messages with arguments are format strings ("%s", "%d"...). A message without any
     * placeholder gets its arguments appended instead, so a value passed after a plain message is
     * not lost. A format that does not match its arguments falls back to the same form.
     */
    private static String format(String message, Object[] args) {
        if (args == null || args.length == 0) {
            // valueOf turns a null message into the text "null" instead of throwing.
            return String.valueOf(message);
        }
        // Example: ("Job %d", 7) gives "Job 7", while ("Done", 7) has no percent sign and gives
        // "Done 7".
        if (message != null && message.indexOf('%') >= 0) {
            try {
                // Arguments beyond the placeholders are ignored by String.format and do not
                // appear; a mismatch such as ("%d", "x") throws and falls through to appending.
                return String.format(Locale.US, message, args);
            } catch (IllegalFormatException e) {
                // appended below
            }
        }
        // Each argument is appended after a space through String.valueOf, so a null argument shows
        // as "null".
        StringBuilder builder = new StringBuilder(String.valueOf(message));
        for (Object arg : args) {
            builder.append(' ').append(arg);
        }
        return builder.toString();
    }
}
