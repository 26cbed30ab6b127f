/*
 * Singleton holding the level and the appender list that every Logger reads on each call;
 * getLogger only wraps a name in a new Logger. Appenders are opened as they are added and then
 * receive entries through append, which keeps one appender's failure away from the others and from
 * the caller.
 */
package com.renratro.android.lib.log;

import android.util.Log;

import com.renratro.android.lib.log.appender.AbstractAppender;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands out loggers and holds the settings they share: one level and one list of appenders.
 * Until the application sets them up, the level is DEBUG and there are no appenders, so entries
 * logged that early go nowhere.
 */
public final class LoggerFactory {

    public static final String TAG = "LoggerFactory";

    /**
     * Created on first use by getInstance.
     */
    public static LoggerFactory instance;

    /**
     * Copy-on-write, so appenders can be added while other threads are logging.
     */
    public final List<AbstractAppender> appenders = new CopyOnWriteArrayList<>();

    /**
     * Volatile, so a setLevel on one thread is seen by loggers on other threads at their next
     * call.
     */
    public volatile Level level = Level.DEBUG;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized LoggerFactory getInstance() {
        if (instance == null) {
            instance = new LoggerFactory();
        }
        return instance;
    }

    public static Logger getLogger(Class<?> clazz) {
        return getLogger(clazz.getName());
    }

    public static Logger getLogger(String name) {
        // Builds a new Logger on every call; two calls with the same name give separate but
        // equivalent objects, since all the state they read is in the factory.
        return new Logger(name);
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    final boolean isEnabled(Level entryLevel) {
        // Compares declaration order: with level WARN (2), ERROR (3) passes and INFO (1) is
        // dropped.
        return entryLevel.compareTo(level) >= 0;
    }

    /**
     * The appender is opened here. One that fails to open is left out, since it would drop every
     * entry anyway.
     */
    public void addAppender(AbstractAppender appender) {
        try {
            appender.open();
        } catch (IOException e) {
            Log.e(TAG, "Unable to open appender " + appender.getClass().getSimpleName(), e);
            return;
        }
        // Nothing checks for duplicates, so an appender added twice receives every entry twice.
        appenders.add(appender);
    }

    /**
     * Passes one entry to every appender. A failing appender is reported to logcat and skipped,
     * so logging never throws into the caller.
     */
    final void append(String loggerName, String category, long threadId, Level entryLevel, String message, Throwable throwable) {
        // Iterates over a snapshot of the copy-on-write list, so an appender added during the loop
        // first receives the next entry.
        for (AbstractAppender appender : appenders) {
            try {
                appender.append(loggerName, category, threadId, entryLevel, message, throwable);
            } catch (RuntimeException e) {
                Log.e(TAG, "Appender " + appender.getClass().getSimpleName() + " failed", e);
            }
        }
    }
}
