/*
 * Reports FATAL log events to AnalyticsTracker.logError with the stored context and the event's
 * throwable, only while the appender is open and has a layout. The message and category are not
 * sent.
 */
package com.renratro.android.mediabackup.log;

import android.content.Context;

import com.renratro.android.lib.log.Level;
import com.renratro.android.lib.log.appender.AbstractAppender;
import com.renratro.android.obfuscated.AnalyticsTracker;

import java.io.IOException;

public class ReportingAppender extends AbstractAppender {

    public ReportingAppender(Context context) {
        // Kept for the AnalyticsTracker call in append.
        this.context = context;
    }

    @Override
    public void append(String loggerName, String category, long threadId, Level level, String message, Throwable throwable) {
        if (!isOpen) {
            return;
        }

        if (layout == null) {
            return;
        }
        if (level != Level.FATAL) {
            return;
        }
        AnalyticsTracker.logError(context, throwable);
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
