/*
 * Runs once per test run, before the first test class, and the handler it sets stays in place for
 * the whole JVM, so every later test class shares it.
 */
package com.renratro.android.mediabackup.vault;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire's run listener: it installs the test JVM's default handler of uncaught exceptions before any test runs.
 * An app's process dies with such an exception; the test JVM runs every test class in one process, and the
 * analytics library's handler would end it (System.exit) when it finds no handler before its own. Here the
 * exception and its thread are printed instead, and the test that waits for the thread's work fails.
 */
public class BackgroundErrors extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        // The handler only reports: it neither rethrows nor exits, so the failing thread ends and
        // the JVM keeps running.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            System.err.println("Uncaught exception in thread " + thread.getName() + ":");
            error.printStackTrace();
        });
    }
}
