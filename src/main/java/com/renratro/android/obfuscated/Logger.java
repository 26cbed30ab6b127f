/*
 * Writes every message at Android's info priority with Log.i, whatever its content.
 */
package com.renratro.android.obfuscated;

import android.util.Log;

/**
 * The plain log of the vendored libraries: one line with a tag.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
