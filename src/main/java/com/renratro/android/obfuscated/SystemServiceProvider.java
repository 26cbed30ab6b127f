/*
 * A generic wrapper over Context.getSystemService(String) that lets callers assign the result
 * without writing a cast.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Looks up Android system services by name.
 */
public final class SystemServiceProvider {

    /**
     * Returns the named system service of the given context, or null when the device does not
     * offer it. The service comes from the context passed in, so a layout inflater keeps the
     * theme of the view or activity that asks for it.
     * <p>
     * The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
     * assignment.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getSystemService(@NonNull Context context, @NonNull String name) {
        // name is one of Context's service name constants, such as
        // Context.LAYOUT_INFLATER_SERVICE; T is inferred from the assignment target.
        return (T) context.getSystemService(name);
    }
}
