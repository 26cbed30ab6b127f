/*
 * Shows an inline confirmation view inside the editor's root view and reports the choice once.
 * show inflates the popup and tags it with getDialogId, so a second show finds it and returns. It
 * wires the two buttons to close, which removes the view before calling the listener. Subclasses
 * change only the id, and isShowing checks both known ids, so callers can tell whether either kind
 * is up.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Asks the user, over the editor, whether the editor may close and lose the changes. The answer
 * goes to the result listener: true to close, false to keep editing.
 */
public class ConfirmCancelDialog {

    public interface ResultListener {
        void onResult(boolean confirmed);
    }

    @NonNull
    public final Context context;
    @Nullable
    public ResultListener resultListener;

    public ConfirmCancelDialog(@NonNull Context context) {
        this.context = context;
    }

    /**
     * The id the dialog's view has while it is shown.
     */
    public int getDialogId() {
        return ViewIds2.confirmCancelDialogId;
    }

    public void setResultListener(@Nullable ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Shows the dialog over the given view of the editor, unless it is shown already.
     */
    @MainThread
    public void show(@NonNull View rootView) {
        // The root must be a ViewGroup; any other view fails this cast with ClassCastException.
        final ViewGroup root = (ViewGroup) rootView;
        if (root.findViewById(getDialogId()) != null) {
            return;
        }
        final View dialog = LayoutInflater.from(context).inflate(ImglyLayoutIds.imgly_popup_confirm_dialog, root, false);
        // The id is what lets the duplicate check above and isShowing find this view.
        dialog.setId(getDialogId());
        dialog.findViewById(ViewIds2.agreeButton).setOnClickListener(view -> close(root, dialog, true));
        dialog.findViewById(ViewIds2.disagreeButton).setOnClickListener(view -> close(root, dialog, false));
        root.addView(dialog);
    }

    /**
     * Removing the view first means the listener sees the dialog gone and can show a new one
     * without the id check stopping it.
     */
    private void close(ViewGroup root, View dialog, boolean confirmed) {
        root.removeView(dialog);
        if (resultListener != null) {
            resultListener.onResult(confirmed);
        }
    }

    /**
     * @return true while a confirm dialog is shown over the given view
     */
    public static boolean isShowing(@Nullable View rootView) {
        return rootView != null && (rootView.findViewById(ViewIds2.confirmCancelDialogId) != null
                || rootView.findViewById(ViewIds2.confirmDialogId) != null);
    }
}
