/*
 * Serializable description of a free photo print offer: its redemption status, how many prints it
 * allows, and the texts for its card, full-screen prompt and buttons.
 */
package com.renratro.android.mediabackup.vault.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class FreePhotoPrint implements Serializable {
    public enum Status {
        VALID, INVALID, REDEEMED, EXPIRED
    }

    /**
     * A fixed value, so serialized copies stay readable as long as the fields remain compatible.
     */
    public static final long serialVersionUID = 74865198274560L;

    public Status status;
    public int maxCount;
    public String cardTitle;
    public String cardMessage;
    public String fullScreenTitle;
    public String fullScreenMessage;
    public String fullScreenStartButtonText;
    public String fullScreenCancelText;
    public String firstBackupOngoingText;
    public String printTypeText;
    public String reviewButtonText;
    public boolean isNew;
    public String playgroundUrl;

    /**
     * Only VALID counts; INVALID, REDEEMED, EXPIRED and a null status all return false.
     */
    public boolean isValid() {
        return (status == Status.VALID);
    }

    @NonNull
    @Override
    public String toString() {
        // Every field goes through %s, so maxCount and isNew print as plain text.
        return String.format("status: %s maxCount: %s cardTitle: %s cardMessage: %s fullScreenTitle: %s fullScreenMessage: %s " +
                        "fullScreenStartButtonText: %s fullScreenCancelText: %s firstBackupOngoingText: %s printTypeText: %s " +
                        "reviewButtonText: %s isNew:  %s playgroundUrl: %s",
                status, maxCount, cardTitle, cardMessage, fullScreenTitle, fullScreenMessage, fullScreenStartButtonText,
                fullScreenCancelText, firstBackupOngoingText, printTypeText, reviewButtonText, isNew, playgroundUrl);
    }
}
