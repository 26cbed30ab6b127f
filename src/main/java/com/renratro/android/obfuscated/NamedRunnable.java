/*
 * Runs doWork with the current thread renamed to a name formatted in the US locale from the
 * constructor's pattern and arguments.
 */
package com.renratro.android.obfuscated;

import java.util.Locale;

public abstract class NamedRunnable implements Runnable {
    public final String threadName;

    public NamedRunnable(String format, Object... args) {
        this.threadName = String.format(Locale.US, format, args);
    }

    @Override
    public final void run() {
        String originalName = Thread.currentThread().getName();
        Thread.currentThread().setName(this.threadName);
        try {
            doWork();
        } finally {
            // The finally block restores the old name even if doWork throws.
            Thread.currentThread().setName(originalName);
        }
    }

    public abstract void doWork();
}
