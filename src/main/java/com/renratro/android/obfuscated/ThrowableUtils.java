/*
 * Renders a throwable to one string by letting printStackTrace write into an in-memory
 * StringWriter.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Text forms of exceptions for reports that are sent as plain strings.
 */
public final class ThrowableUtils {

    /**
     * The full stack trace as printStackTrace writes it, causes and suppressed exceptions
     * included, with a line break after each frame.
     */
    @NonNull
    public static String getStackTrace(@NonNull Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        // Pushes anything the PrintWriter still buffers into the StringWriter before its text is
        // read.
        printWriter.flush();
        return writer.toString();
    }
}
