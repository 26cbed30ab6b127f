/*
 * Material text input field whose shorter constructors chain into the three-argument one, so
 * FontApplier.apply runs on every construction path.
 */
package com.renratro.android.mediabackup.vault.customfonts;

import android.content.Context;
import android.util.AttributeSet;

import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.obfuscated.FontApplier;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Apply custom fonts and styling.
 */
public class CustomFontTextInputEditText extends TextInputEditText {

    public CustomFontTextInputEditText(Context context) {
        this(context, null);
    }

    public CustomFontTextInputEditText(Context context, AttributeSet attrs) {
        // Defaults to the app's own editTextStyle attribute.
        this(context, attrs, R.attr.editTextStyle);
    }

    public CustomFontTextInputEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Runs only after the superclass constructor has finished with the attributes and default
        // style.
        FontApplier.apply(this, context, attrs);
    }
}
