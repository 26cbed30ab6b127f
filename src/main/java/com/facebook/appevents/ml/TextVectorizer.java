/*
 * One static method that forwards to the SDK's package-private Utils.vectorize, for code outside
 * the ml package. It adds no logic of its own.
 */
package com.facebook.appevents.ml;

/**
 * Opens the SDK's package-private text vectorizer to the copied tensor operators in
 * com.renratro.android.obfuscated, which look up embedding rows by these indices.
 */
public final class TextVectorizer {

    private TextVectorizer() {
    }

    /**
     * Returns maxLength indices for the text, as the SDK's own models read them.
     */
    public static int[] vectorize(String text, int maxLength) {
        return Utils.vectorize(text, maxLength);
    }
}
