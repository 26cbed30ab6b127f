/*
 * Reads an on/off flag from a boolean resource through the given context.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

public class FeatureFlags2 {
    public static boolean isEnabled(Context context, int resId) {
        return context.getResources().getBoolean(resId);
    }
}
