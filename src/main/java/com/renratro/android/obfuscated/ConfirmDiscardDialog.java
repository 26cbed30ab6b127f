/*
 * A ConfirmCancelDialog shown under its own view id, so it and a cancel dialog can sit on one root
 * at once.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Asks the user whether the changes may be discarded; true discards them.
 */
public class ConfirmDiscardDialog extends ConfirmCancelDialog {

    public ConfirmDiscardDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getDialogId() {
        return ViewIds2.confirmDialogId;
    }
}
