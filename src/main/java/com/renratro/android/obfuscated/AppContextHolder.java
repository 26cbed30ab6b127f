/*
 * Static shortcuts from the editor to the application context. Every call goes through
 * AppContextProvider, so each one fails with its IllegalStateException until init has run.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;

/**
 * Gives the photo editor the application's context, resources and system services, so editor
 * classes that are not views or activities need no context passed in. It reads the context set up
 * by {@link AppContextProvider}.
 */
public final class AppContextHolder {

    @NonNull
    public static Context getAppContext() {
        return AppContextProvider.getAppContext();
    }

    /**
     * The application's resources, with the application's configuration rather than an
     * activity's.
     */
    @NonNull
    public static Resources getAppResource() {
        return getAppContext().getResources();
    }

    /**
     * Returns the named system service of the application context, or null when the device does
     * not offer it. Callers cast the result to the service type.
     */
    public static Object getSystemService(@NonNull String name) {
        // Looked up through SystemServiceProvider on the context AppContextProvider holds, not on
        // a caller's context.
        return SystemServiceProvider.getSystemService(getAppContext(), name);
    }
}
