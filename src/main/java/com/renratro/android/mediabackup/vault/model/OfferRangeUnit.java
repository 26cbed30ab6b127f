/*
 * Maps the one-letter units Y, M, W and D to English words; for example, M gives "month".
 */
package com.renratro.android.mediabackup.vault.model;

public enum OfferRangeUnit {
    Y("year"),
    M("month"),
    W("week"),
    D("day");

    public String mText;

    OfferRangeUnit(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
