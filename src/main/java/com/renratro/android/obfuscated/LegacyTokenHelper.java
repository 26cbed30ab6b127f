/*
 * Subclasses LegacyTokenCache only to offer its constructor under this package's name; it adds no
 * behavior.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import com.facebook.LegacyTokenCache;

/**
 * The Facebook SDK's legacy token cache as the copied AccessTokenStore reads and clears it.
 */
public class LegacyTokenHelper extends LegacyTokenCache {

    public LegacyTokenHelper(Context context) {
        super(context);
    }
}
