/*
 * A mutable holder whose fields the MessageDialog constructor reads once; changing them after the
 * dialog is built does not affect it.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.DrawableRes;

/**
 * What a MessageDialog shows: an icon, a title, a message and the text of its one button.
 */
public class MessageDialogData {

    /**
     * Drawn beside the title; 0 shows no icon.
     */
    @DrawableRes
    public int iconResId;
    public String title;
    public String message;
    public String positiveButtonText;
}
