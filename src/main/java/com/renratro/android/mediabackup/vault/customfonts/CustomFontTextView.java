package com.renratro.android.mediabackup.vault.customfonts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.renratro.android.obfuscated.FontApplier;

/**
 * Text view whose two- and three-argument constructors each call FontApplier.apply themselves; the
 * one-argument form reaches it through the two-argument one.
 */
public class CustomFontTextView extends AppCompatTextView {

    public CustomFontTextView(Context context) {
        this(context, null);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        // Passes no default style attribute, so the superclass chooses its own.
        super(context, attrs);
        FontApplier.apply(this, context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontApplier.apply(this, context, attrs);
    }
}
