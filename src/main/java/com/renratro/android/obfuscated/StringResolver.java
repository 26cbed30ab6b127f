/*
 * Looks up a display label for a string resource id.
 */
package com.renratro.android.obfuscated;

public interface StringResolver {
    String getLabel(int stringId);
}
