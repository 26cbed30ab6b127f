/*
 * Builds and shows an AlertDialog from DialogParams and turns its outcome into ConfirmListener
 * calls. Each part of params is optional: a zero icon or a null title, message or button is simply
 * left out, so a dialog with only a right button just informs. Every path to the listener checks
 * for null, so a dialog built without a listener can still be shown and dismissed.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

/**
 * A popup that asks the user to confirm an action, or tells them something with an OK button. The
 * right button confirms; the left button, the back key and a touch outside all cancel.
 */
public class ConfirmDialog {

    public final Activity activity;
    public final ConfirmListener listener;
    public final DialogParams params;

    /**
     * @param listener told which way the dialog was left; may be null for a dialog that only
     *                 informs
     */
    public ConfirmDialog(@NonNull Activity activity, @Nullable ConfirmListener listener, @NonNull DialogParams params) {
        this.activity = activity;
        this.listener = listener;
        this.params = params;
    }

    /**
     * Shows the dialog, unless the activity is already finishing, when there is no window left to
     * show it in.
     */
    public void show() {
        if (activity.isFinishing()) {
            return;
        }

        // A new builder is made per call, so each show makes a separate dialog, even if one from
        // this object is still open.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (params.iconRes != 0) {
            builder.setIcon(params.iconRes);
        }
        if (params.title != null) {
            builder.setTitle(params.title);
        }
        if (params.message != null) {
            builder.setMessage(params.message);
        }
        // The right button goes in the positive slot and the left in the negative, whatever text
        // they carry.
        if (params.rightButton != null) {
            builder.setPositiveButton(params.rightButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });
        }
        if (params.leftButton != null) {
            builder.setNegativeButton(params.leftButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A button click dismisses the dialog rather than cancelling it, so the cancel
                    // listener below does not also fire, and onCancel runs once.
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        }
        // The back key and a touch outside leave the dialog as the left button does.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        builder.show();
    }

    /**
     * Told how the user left the dialog: confirmed with the right button, or backed out.
     */
    public interface ConfirmListener {

        /**
         * Called only from the right button.
         */
        void onConfirm();

        /**
         * Most callers only act on a confirmation, so backing out does nothing unless overridden.
         */
        default void onCancel() {
        }
    }
}
