/*
 * Contract of a log destination. open prepares it, append receives each enabled entry with the
 * logger's name, category, thread id, level, formatted message and throwable, and close releases
 * it. Subclasses share a context, a Layout and the open flag.
 */
package com.renratro.android.lib.log.appender;

import android.content.Context;

import com.renratro.android.lib.log.Level;

import java.io.IOException;

/**
 * Base of everything a logger writes to. The factory opens an appender when it is added and then
 * passes it every entry at or above its level; the appender decides what to keep.
 */
public abstract class AbstractAppender {

    /**
     * Set by appenders that need one; others leave it null.
     */
    protected Context context;

    /**
     * Every appender starts with a layout, whether it formats with it or not.
     */
    protected Layout layout = new Layout();

    /**
     * Volatile, so a close on one thread is seen by appends on other threads; both appenders here
     * check it before writing.
     */
    protected volatile boolean isOpen;

    /**
     * @param loggerName full name of the logger, usually a class name
     * @param category   short tag of the logger, the last part of its name
     * @param threadId   id of the thread that logged the entry
     */
    public abstract void append(String loggerName, String category, long threadId, Level level, String message, Throwable throwable);

    /**
     * Called once by LoggerFactory.addAppender; an IOException keeps the appender out of the
     * factory's list.
     */
    public abstract void open() throws IOException;

    public abstract void close() throws IOException;
}
