/*
 * Small static helpers that accept null and return a plain answer for it rather than throwing.
 * They cover an emptiness test for any CharSequence, NFC normalisation, and the last element of a
 * list.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.Nullable;

import java.text.Normalizer;
import java.util.List;

/**
 * Null-safe helpers for texts and lists of them.
 */
public class StringUtils
{
    /**
     * @return whether the text is null or has no characters
     */
    public static boolean isEmpty(@Nullable CharSequence text)
    {
        return text == null || text.length() == 0;
    }

    /**
     * Brings a text into the composed Unicode form, so that a letter with an accent is one
     * character however it was typed, and measures and draws the same.
     *
     * @return the composed text, or null for null
     */
    @Nullable
    public static String normalize(@Nullable String text)
    {
        if (text == null)
            return null;

        // NFC turns an e followed by a combining acute accent, two chars, into the single char é;
        // text that is already composed comes back equal.
        return Normalizer.normalize(text, Normalizer.Form.NFC);
    }

    /**
     * @return the last element of the list, or null when the list is null or empty
     */
    @Nullable
    public static <T> T lastOrNull(@Nullable List<T> list)
    {
        if (list == null || list.isEmpty())
            return null;

        return list.get(list.size() - 1);
    }
}
