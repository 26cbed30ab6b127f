/*
 * Static pass-throughs to FacebookSdk that read each setting again on every call; nothing is
 * cached here.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import com.facebook.FacebookSdk;

/**
 * The Facebook SDK settings the copied token store and event logger read.
 */
public final class SdkConfig {

    private SdkConfig() {
    }

    public static Context getApplicationContext() {
        // The context the SDK was set up with, not one belonging to the caller.
        return FacebookSdk.getApplicationContext();
    }

    /**
     * Whether a token left in the legacy cache is moved to the current one.
     */
    public static boolean isLegacyCacheEnabled() {
        return FacebookSdk.isLegacyTokenUpgradeSupported();
    }

    /**
     * Whether events the SDK logs on its own are sent.
     */
    public static boolean isLoggingEnabled() {
        return FacebookSdk.getAutoLogAppEventsEnabled();
    }
}
