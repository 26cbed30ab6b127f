/*
 * Collects a map from phrases to actions and a map from phrases to colours, then turns them into
 * spans on a copy of the text. A phrase with an action gets a clickable LinkSpan in its own colour
 * or in the view's default link colour. A phrase with only a colour gets a ForegroundColorSpan.
 * Setting the same phrase twice keeps the last value. build also changes the view's movement
 * method and highlight colour, so it affects the view even when apply is not called.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a text for one text view in which some phrases are links or are coloured, for example
 * the "contact support" phrase of an error message. Each phrase is given by its own text and
 * marked at its first occurrence.
 */
public class LinkSpanBuilder {

    public final Context context;
    public final TextView textView;
    public final CharSequence text;
    /**
     * Keyed by the phrase's text, so only the first occurrence of each phrase is marked.
     */
    public final Map<String, Runnable> actions = new LinkedHashMap<>();
    public final Map<String, Integer> colors = new LinkedHashMap<>();

    /**
     * Works on the text the view shows now.
     */
    public LinkSpanBuilder(@NonNull Context context, @NonNull TextView textView) {
        this(context, textView, textView.getText());
    }

    /**
     * Works on the given text, which build returns for the caller to show in the view later.
     */
    public LinkSpanBuilder(@NonNull Context context, @NonNull TextView textView, @NonNull CharSequence text) {
        this.context = context;
        this.textView = textView;
        this.text = text;
    }

    /**
     * Makes the phrase a link that runs the action when it is tapped.
     */
    public LinkSpanBuilder setLinkAction(@NonNull String phrase, @NonNull Runnable action) {
        actions.put(phrase, action);
        return this;
    }

    /**
     * Draws the phrase in the colour; a linked phrase without a colour of its own takes the
     * view's link colour.
     */
    public LinkSpanBuilder setLinkColor(@NonNull String phrase, @ColorRes int colorResId) {
        // The colour resource is resolved now, against the builder's context, not when build runs.
        colors.put(phrase, ContextCompat.getColor(context, colorResId));
        return this;
    }

    /**
     * Returns the text with its links and colours, and readies the view to pass taps on to the
     * links. A phrase that does not occur in the text is left out.
     */
    @NonNull
    public Spannable build() {
        SpannableString spannable = new SpannableString(text);
        // Searched as a String, so the positions found match the SpannableString's indexes.
        String plain = text.toString();

        for (Map.Entry<String, Runnable> entry : actions.entrySet()) {
            // For the text "Please contact support" and the phrase "support", start is 15 and the
            // span runs from 15 to 22.
            int start = plain.indexOf(entry.getKey());
            if (start < 0) {
                continue;
            }
            Integer color = colors.get(entry.getKey());
            // getDefaultColor is the colour of the view's link colour list in its default state.
            int linkColor = color != null ? color : textView.getLinkTextColors().getDefaultColor();
            spannable.setSpan(new TextLinkHelper.LinkSpan(linkColor, entry.getValue(), false), start,
                    start + entry.getKey().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        for (Map.Entry<String, Integer> entry : colors.entrySet()) {
            int start = plain.indexOf(entry.getKey());
            // A phrase with both an action and a colour already got that colour on its link span,
            // so no second span is added here.
            if (start < 0 || actions.containsKey(entry.getKey())) {
                continue;
            }
            spannable.setSpan(new ForegroundColorSpan(entry.getValue()), start,
                    start + entry.getKey().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (!actions.isEmpty()) {
            // Without LinkMovementMethod, the view does not pass taps on to click spans.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            // A transparent highlight hides the tint that the view would otherwise draw over a
            // tapped link.
            textView.setHighlightColor(Color.TRANSPARENT);
        }
        return spannable;
    }

    /**
     * Builds the text and shows it in the view.
     */
    public void apply() {
        textView.setText(build());
    }
}
