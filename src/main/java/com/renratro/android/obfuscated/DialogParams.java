/*
 * A plain holder with public, mutable fields and no logic. A new instance starts with iconRes 0
 * and every text null, by Java's defaults, so a caller sets only the parts it wants shown.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.DrawableRes;

/**
 * What a ConfirmDialog shows: an icon, a title, a message and up to two buttons. Every field is
 * optional; a null text leaves its part out, and a dialog without a left button has the right one
 * alone, as an OK button.
 */
public class DialogParams {

    /**
     * The icon above the title, or 0 for none.
     */
    @DrawableRes
    public int iconRes;
    public String title;
    public String message;

    /**
     * The confirming button.
     */
    public String rightButton;

    /**
     * The button that backs out, as leaving the dialog with the back key does.
     */
    public String leftButton;
}
