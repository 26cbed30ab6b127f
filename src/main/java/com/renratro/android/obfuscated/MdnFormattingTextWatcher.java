/*
 * Extends the platform PhoneNumberFormattingTextWatcher with a reentry flag, so that each edit
 * gives one formatting pass and one onChanged call.
 */
package com.renratro.android.obfuscated;

import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Formats a phone number field as the user types, for example "5551234567" becomes
 * "(555) 123-4567", and runs an action after every change, once the text is formatted. Deleting
 * a bracket or a dash deletes the digit before it as well.
 */
public class MdnFormattingTextWatcher extends PhoneNumberFormattingTextWatcher {

    /**
     * Numbers are formatted the way they are written in the US, where the app's accounts are,
     * whatever the device's locale.
     */
    public static final String COUNTRY_CODE = "US";

    @Nullable
    public final Runnable onChanged;

    /**
     * Set while the formatting replaces the text, which calls the watchers again; the action runs
     * once for the change, not for that replacement.
     */
    public boolean formatting;

    /**
     * @param field     the field the caller adds this watcher to; a number already in it is
     *                  formatted at once
     * @param onChanged run after every change, for example to check the number again
     */
    public MdnFormattingTextWatcher(@NonNull EditText field, @Nullable Runnable onChanged) {
        super(COUNTRY_CODE);
        this.onChanged = onChanged;
        // The watcher is not added to the field here, so an existing number is formatted by
        // calling afterTextChanged directly; onChanged is already set and runs for it too.
        if (field.length() > 0) {
            afterTextChanged(field.getText());
        }
    }

    @Override
    public synchronized void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        formatting = true;
        try {
            super.afterTextChanged(s);
        } finally {
            formatting = false;
        }
        // This runs after the flag is cleared, so an edit made by onChanged is formatted in turn
        // and calls onChanged again.
        if (onChanged != null) {
            onChanged.run();
        }
    }
}
