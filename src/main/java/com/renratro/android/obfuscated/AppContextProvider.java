/*
 * Keeps one process-wide Context: init stores it, and getAppContext hands it out but fails loudly
 * until init has run.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Holds the application context for code that has no context of its own, such as the editor's
 * decoders. The application sets it first thing in onCreate.
 */
public final class AppContextProvider {

    /**
     * Volatile, since it is set on the main thread and read from decoder threads.
     */
    public static volatile Context appContext;

    /**
     * Keeps the application context of the given context, never an activity, so nothing short
     * lived is held for the life of the process.
     */
    public static void init(@NonNull Context context) {
        Context applicationContext = context.getApplicationContext();
        // A context whose getApplicationContext is null is kept as it is. Calling init again
        // replaces the stored context.
        appContext = applicationContext != null ? applicationContext : context;
    }

    /**
     * @throws IllegalStateException if {@link #init(Context)} has not been called yet
     */
    @NonNull
    public static Context getAppContext() {
        // The volatile field is read once into a local, so the null check and the return see the
        // same value.
        Context context = appContext;
        if (context == null) {
            throw new IllegalStateException("The application context is not available. Please make sure AppContextProvider.init has been called.");
        }
        return context;
    }
}
