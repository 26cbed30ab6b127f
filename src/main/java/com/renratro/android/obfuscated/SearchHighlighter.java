/*
 * Holds a query and a Typeface style set through setHighlight. apply marks the text view's current
 * text with one StyleSpan per occurrence. Matching compares lower-cased copies of both texts,
 * while the spans go on a SpannableString made from the original text, so the shown letters keep
 * their case.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * Marks the typed search words in a result's text, so the user sees why it matched. Every
 * occurrence is marked, whatever its case; "be" in "Beach bed" marks both.
 */
public class SearchHighlighter {

    public final Context context;
    public final TextView textView;
    @Nullable
    public String query;
    public int style;

    public SearchHighlighter(@NonNull Context context, @NonNull TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    /**
     * @param style a Typeface style, such as Typeface.BOLD, for the marked text
     */
    public void setHighlight(@Nullable String query, int style) {
        this.query = query;
        this.style = style;
    }

    /**
     * Marks the view's current text; call it after the text is set.
     */
    public void apply() {
        CharSequence text = textView.getText();
        // With no text or no query the view is not touched, so any earlier spans stay.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(query)) {
            return;
        }
        // Surrounding spaces of the query are ignored; a query made only of spaces ends here.
        String needle = query.trim().toLowerCase(Locale.getDefault());
        if (needle.isEmpty()) {
            return;
        }
        String haystack = text.toString().toLowerCase(Locale.getDefault());
        // Made from the original CharSequence, so spans it already has are kept alongside the new
        // ones.
        SpannableString marked = new SpannableString(text);
        int start = haystack.indexOf(needle);
        while (start >= 0) {
            marked.setSpan(new StyleSpan(style), start, start + needle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search goes on after the end of the last match, so matches never overlap: "aa"
            // in "aaaa" is marked twice, at 0 and at 2.
            start = haystack.indexOf(needle, start + needle.length());
        }
        textView.setText(marked);
    }
}
