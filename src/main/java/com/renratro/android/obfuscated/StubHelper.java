/*
 * Exposes an initialize method that does nothing when called.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class StubHelper {

    public static void initialize() {
        // Nothing to do here
    }

}
