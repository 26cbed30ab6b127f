/*
 * Static helper only: the private constructor prevents instances, and checkNotNull hands both
 * arguments straight to the Facebook SDK's Validate.notNull.
 */
package com.renratro.android.obfuscated;

import com.facebook.internal.Validate;

/**
 * The Facebook SDK's argument checks as the copied token store calls them.
 */
public final class Preconditions2 {

    private Preconditions2() {
    }

    /**
     * Throws NullPointerException naming the argument when it is null.
     */
    public static void checkNotNull(Object arg, String name) {
        Validate.notNull(arg, name);
    }
}
