/*
 * Builds an AlertDialog from a MessageDialogData: an optional icon, a title, a message and one
 * positive button whose tap is passed on to an optional listener.
 */
package com.renratro.android.obfuscated;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A popup that tells the user something, such as why a request failed, with a single button that
 * closes it.
 */
public class MessageDialog extends AlertDialog {

    /**
     * @param onPositive told when the button is tapped, before the dialog closes; may be null when
     *                   closing is all the button has to do
     * @param data       the icon, texts and button label to show
     */
    public MessageDialog(@NonNull Context context, @Nullable DialogInterface.OnClickListener onPositive,
                         @NonNull MessageDialogData data) {
        super(context);
        if (data.iconResId != 0) {
            setIcon(data.iconResId);
        }
        setTitle(data.title);
        setMessage(data.message);
        // AlertDialog closes itself after the button's listener has run.
        setButton(BUTTON_POSITIVE, data.positiveButtonText, (dialog, which) -> {
            // Checked at tap time, so onPositive may be null; the dialog and button id are passed
            // on unchanged.
            if (onPositive != null) {
                onPositive.onClick(dialog, which);
            }
        });
    }
}
