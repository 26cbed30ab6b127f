/*
 * Loads font resources through ResourcesCompat and keeps each result in a static map keyed by the
 * decimal text of the resource id, so id 42 is stored under "42" and later calls with that id get
 * the same Typeface back without loading it again.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.graphics.Typeface;

import androidx.annotation.FontRes;
import androidx.core.content.res.ResourcesCompat;

import java.util.HashMap;

public class FontCache {
    public static HashMap<String, Typeface> fontCache = new HashMap<>();


    public static Typeface loadFont(@FontRes int fontId, Context context) {
        Typeface typeface = fontCache.get(String.valueOf(fontId));

        if (typeface == null) {
            try {
                typeface = ResourcesCompat.getFont(context, fontId);
                fontCache.put(String.valueOf(fontId), typeface);
            } catch (Exception e) {
                // A failed load returns null without storing anything, so the next call with the
                // same id tries to load it again.
                return null;
            }
        }

        return typeface;
    }
}
