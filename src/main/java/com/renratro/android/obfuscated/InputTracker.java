/*
 * Uses one flag per screen to turn a stream of empty or non-empty signals into one EnteredEmail
 * event per entry. trackNormalized writes the corrected text into the field and then gives the
 * same signal, so a normalised address counts as an entry just as a typed one does.
 */
package com.renratro.android.obfuscated;

import android.widget.EditText;

import androidx.annotation.NonNull;

import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;

/**
 * Follows what the user types into the email field of a sign-in screen. It reports once per
 * entry that an address was entered, and puts the normalised form of an address into the field
 * when it differs from what was typed, so the request carries the corrected address.
 */
public class InputTracker {

    public final UIEventScreen screen;

    /**
     * Set once the current entry has been reported, and cleared again when the field is emptied
     * or taken up anew, so the next entry is reported too.
     */
    public boolean entryReported;

    public InputTracker(@NonNull UIEventScreen screen) {
        this.screen = screen;
    }

    /**
     * Called with true when the field is empty or the user starts on it again, and with false
     * when it holds an entry. The first call with false after that reports EnteredEmail for the
     * screen.
     */
    public void trackInput(boolean empty) {
        // An empty field re-arms the report, so typing, clearing and typing again reports twice.
        if (empty) {
            entryReported = false;
            return;
        }
        if (!entryReported) {
            entryReported = true;
            // Uses the application context, so the tracker holds no reference to the screen's
            // activity.
            AnalyticsTracker2.trackAction(AppContextProvider.getAppContext(), UIEventAction.EnteredEmail, screen, null);
        }
    }

    /**
     * Replaces what was typed with its normalised form, keeps the cursor at its end, and counts
     * the corrected text as the entry.
     */
    public void trackNormalized(@NonNull EditText field, @NonNull String normalized) {
        field.setText(normalized);
        field.setSelection(normalized.length());
        // An empty normalised form re-arms the report instead of counting as an entry.
        trackInput(normalized.isEmpty());
    }
}
