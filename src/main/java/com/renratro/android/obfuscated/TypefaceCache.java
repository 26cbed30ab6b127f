/*
 * Process-wide cache of typefaces loaded from app assets, keyed by asset path. Lookup and loading
 * run under a lock on the table, so concurrent callers for one path create its typeface only once.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.graphics.Typeface;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.util.Hashtable;

public final class TypefaceCache {
    public static final Hashtable<String, Typeface> typefaces = new Hashtable<>();
    public static final Logger LOG = LoggerFactory.getLogger(TypefaceCache.class);

    public static Typeface loadTypeface(Context context, String filepath) {
        synchronized (typefaces) {
            if (!typefaces.containsKey(filepath)) {
                try {
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), filepath);
                    typefaces.put(filepath, typeface);
                } catch (Exception e) {
                    LOG.warn("Error displaying Explore ToolTip" + e.getMessage());
                    // A failed load caches nothing, so the next call for this path tries again,
                    // and callers must handle null.
                    return null;
                }
            }
            return typefaces.get(filepath);
        }
    }
}
