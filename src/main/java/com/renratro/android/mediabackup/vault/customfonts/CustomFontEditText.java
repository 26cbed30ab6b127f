/*
 * Edit text whose shorter constructors chain into the three-argument one, so FontApplier.apply
 * runs on every construction path.
 */
package com.renratro.android.mediabackup.vault.customfonts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.obfuscated.FontApplier;

/**
 * Apply custom fonts and styling.
 */
public class CustomFontEditText extends AppCompatEditText {

    public CustomFontEditText(Context context) {
        this(context, null);
    }

    public CustomFontEditText(Context context, AttributeSet attrs) {
        // Defaults to the app's own editTextStyle attribute.
        this(context, attrs, R.attr.editTextStyle);
    }

    public CustomFontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Runs only after the superclass constructor has finished with the attributes and default
        // style.
        FontApplier.apply(this, context, attrs);
    }
}
