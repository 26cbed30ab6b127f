/*
 * Holds only static helpers; the private constructor prevents instances. applyLink wraps the
 * view's text in a SpannableString, puts a LinkSpan over the phrase, sets the result back on the
 * view and installs LinkMovementMethod, which passes taps on the span to its onClick. LinkSpan
 * both colours the phrase in updateDrawState and runs the action from onClick.
 */
package com.renratro.android.obfuscated;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Turns a phrase of a text view's text into a link, such as "Sign in" or "contact us" inside an
 * error message or a legal note.
 */
public final class TextLinkHelper {

    private TextLinkHelper() {
    }

    /**
     * Same as {@link #applyLink(TextView, String, int, Runnable, boolean)} without the underline.
     */
    public static void applyLink(@NonNull TextView textView, @Nullable String linkText, @ColorInt int color,
                                 @Nullable Runnable action) {
        applyLink(textView, linkText, color, action, false);
    }

    /**
     * Draws the first occurrence of linkText in the view's text in the given colour and runs the
     * action when it is tapped. Links added earlier to the same text are kept, so several phrases
     * of one sentence can each get their own. An empty view gets linkText as its whole text, as
     * for a link that stands alone; a text without linkText, or an empty linkText, is left as it
     * is.
     *
     * @param underline whether the link is underlined, as links in plain-coloured text need to be
     */
    public static void applyLink(@NonNull TextView textView, @Nullable String linkText, @ColorInt int color,
                                 @Nullable Runnable action, boolean underline) {
        if (TextUtils.isEmpty(linkText)) {
            return;
        }

        CharSequence text = textView.getText();
        int start;
        if (TextUtils.isEmpty(text)) {
            // The phrase becomes the whole text, so the span runs from 0 to its length.
            text = linkText;
            start = 0;
        } else {
            // indexOf is case-sensitive; for example, linking "us" in "Tell us, contact us" marks
            // characters 5 to 7, and the later "us" stays plain.
            start = text.toString().indexOf(linkText);
            if (start < 0) {
                return;
            }
        }

        // A SpannableString made from spanned text copies its spans, which keeps earlier links.
        SpannableString spannable = new SpannableString(text);
        // The span is exclusive at both ends, so text inserted right before or after the phrase
        // does not join the link.
        spannable.setSpan(new LinkSpan(color, action, underline), start, start + linkText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spannable);
        // A TextView passes taps to a ClickableSpan only with a movement method such as this one.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Without this the tapped link flashes in the default highlight colour.
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * The clickable part of the text: drawn in its own colour, and running its action on a tap.
     */
    public static class LinkSpan extends ClickableSpan {

        @ColorInt
        public final int color;
        @Nullable
        public final Runnable action;
        public final boolean underline;

        public LinkSpan(@ColorInt int color, @Nullable Runnable action, boolean underline) {
            this.color = color;
            this.action = action;
            this.underline = underline;
        }

        @Override
        public void onClick(@NonNull View widget) {
            // A null action leaves the tap without effect.
            if (action != null) {
                action.run();
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint paint) {
            paint.setColor(color);
            // Set explicitly and without calling super, so these values replace ClickableSpan's
            // default link colour and underline.
            paint.setUnderlineText(underline);
        }
    }
}
