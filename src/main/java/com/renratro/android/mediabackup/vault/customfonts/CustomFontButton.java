/*
 * Button whose shorter constructors chain into the three-argument one, so FontApplier.apply runs
 * on every construction path.
 */
package com.renratro.android.mediabackup.vault.customfonts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.renratro.android.obfuscated.FontApplier;
import com.google.android.material.R;

/**
 * Apply custom fonts and styling.
 */
public class CustomFontButton extends AppCompatButton {

    public CustomFontButton(Context context) {
        this(context, null);
    }

    public CustomFontButton(Context context, AttributeSet attrs) {
        // Defaults to the Material library's buttonStyle attribute.
        this(context, attrs, R.attr.buttonStyle);
    }

    public CustomFontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Runs only after the superclass constructor has finished with the attributes and default
        // style.
        FontApplier.apply(this, context, attrs);
    }
}
