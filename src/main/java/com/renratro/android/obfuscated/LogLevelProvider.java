/*
 * Holds one process-wide log level in a public static field, set from the app's debuggable flag.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.renratro.android.lib.log.Level;

/**
 * Decides how much the app logs. A debuggable build logs everything from DEBUG up; a release
 * build starts at INFO. The application calls init before it sets up logging.
 */
public final class LogLevelProvider {

    /**
     * INFO until init has run.
     */
    public static Level level = Level.INFO;

    public static void init(Context context) {
        // The flag is a single bit of ApplicationInfo.flags, so masking tests that bit alone;
        // calling init again recomputes the same answer.
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        level = debuggable ? Level.DEBUG : Level.INFO;
    }

    public static Level getLevel() {
        return level;
    }
}
