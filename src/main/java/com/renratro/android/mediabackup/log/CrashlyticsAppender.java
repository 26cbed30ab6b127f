/*
 * Forwards only FATAL log events to Firebase Crashlytics, and only while the appender is open and
 * has a layout. Each event becomes a new Exception whose message joins the log message and
 * category and wraps any given throwable, with logging frames removed from its stack. The message
 * is also set as a custom key before the exception is recorded.
 */
package com.renratro.android.mediabackup.log;

import com.renratro.android.lib.log.Level;
import com.renratro.android.lib.log.appender.AbstractAppender;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CrashlyticsAppender extends AbstractAppender {

    public FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    @Override
    public void append(String loggerName, String category, long threadId, Level level, String message, Throwable throwable) {
        if(!isOpen)
            return;

        if(layout == null)
            return;

        if(level != Level.FATAL)
            return;

        recordCrash(category, message, throwable);

    }

    public final void recordCrash( String category, String message, Throwable throwable ){
        // Fetches the instance again if the public field has been set to null.
        if(crashlytics == null) crashlytics = FirebaseCrashlytics.getInstance();

        crashlytics.setCustomKey("StaticMessage", message);

        Exception e = buildException(message, category, throwable);
        crashlytics.recordException(e);
    }

    @Override
    public void close() throws IOException {
        isOpen = false;
    }

    @Override
    public void open() throws IOException {
        isOpen = true;
    }

    public final Exception buildException( String message, String category, Throwable throwable ){
        // For example, message "x" with category "db" gives "x | db".
        String exceptionMessage = message + " | " + category;
        Exception ex;
        if(throwable != null) {
            ex = new Exception(exceptionMessage, throwable);

        } else {
            ex = new Exception(exceptionMessage);
        }

        // Drop logging frames from the reported stack trace
        StackTraceElement[] data = ex.getStackTrace();
        List<StackTraceElement> stackTrace = new ArrayList<>();
        for(StackTraceElement element : data) {
            String className = element.getClassName();
            if(!className.contains("log")) {
                stackTrace.add(element);
            }
        }

        StackTraceElement[] newStack = new StackTraceElement[stackTrace.size()];
        stackTrace.toArray(newStack);
        ex.setStackTrace(newStack);

        return ex;
    }
}
