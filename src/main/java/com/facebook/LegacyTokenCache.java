/*
 * Wraps one LegacyTokenHelper made for the given context; load and clear act on it. The bundle
 * that load returns is what the static hasTokenInformation tests, and that test needs no instance.
 */
package com.facebook;

import android.content.Context;
import android.os.Bundle;

/**
 * Opens the SDK's package-private {@link LegacyTokenHelper} to the copied token store in
 * com.renratro.android.obfuscated: the token cache that SDKs before 4.0 kept in their own shared
 * preferences, read so that a token can be moved to the new cache.
 */
public class LegacyTokenCache {

    /**
     * Made once per instance, so every load and clear on this object works on the same helper.
     */
    private final LegacyTokenHelper helper;

    public LegacyTokenCache(Context context) {
        this.helper = new LegacyTokenHelper(context);
    }

    /**
     * The cached token's fields, or null when nothing is cached.
     */
    public Bundle load() {
        return helper.load();
    }

    public void clear() {
        helper.clear();
    }

    /**
     * True when the bundle holds a token text and an expiration date.
     */
    public static boolean hasTokenInformation(Bundle bundle) {
        return LegacyTokenHelper.hasTokenInformation(bundle);
    }
}
