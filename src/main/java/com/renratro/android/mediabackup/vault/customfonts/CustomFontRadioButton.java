/*
 * Radio button whose shorter constructors chain into the three-argument one, so FontApplier.apply
 * runs on every construction path.
 */
package com.renratro.android.mediabackup.vault.customfonts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.renratro.android.obfuscated.FontApplier;
import com.google.android.material.R;

/**
 * Apply custom fonts and styling.
 */
public class CustomFontRadioButton extends AppCompatRadioButton {

    public CustomFontRadioButton(Context context) {
        this(context, null);
    }

    public CustomFontRadioButton(Context context, AttributeSet attrs) {
        // Defaults to the Material library's buttonStyle attribute rather than a radio-specific
        // one.
        this(context, attrs, R.attr.buttonStyle);
    }

    public CustomFontRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Runs only after the superclass constructor has finished with the attributes and default
        // style.
        FontApplier.apply(this, context, attrs);
    }
}
