/*
 * Provides one static helper that reduces a phone number to its dialled characters before
 * identifiers are built from it. It hands any non-null input to the platform's PhoneNumberUtils.
 */
package com.renratro.android.obfuscated;

import android.telephony.PhoneNumberUtils;

import androidx.annotation.Nullable;

/**
 * Phone number helpers for the identifiers built from a number.
 */
public final class PhoneNumbers {

    private PhoneNumbers() {
    }

    /**
     * Reduces a number to the characters that are dialled: digits and a leading plus. Spaces,
     * brackets and dashes are dropped and letters become their keypad digits, so "+1 (555)
     * 123-4567" gives "+15551234567". Null stays null.
     */
    @Nullable
    public static String normalize(@Nullable String number) {
        // The null check keeps a missing number as null instead of passing it to the platform
        // call.
        if (number == null) {
            return null;
        }
        return PhoneNumberUtils.normalizeNumber(number);
    }
}
