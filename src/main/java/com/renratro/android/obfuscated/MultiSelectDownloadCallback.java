/*
 * Bridges DeleteMediaTask's message callback to the multi-select bar: both outcomes end in the
 * same static MultiSelectView.dismissView call on the view passed in at construction.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import com.renratro.android.mediabackup.vault.ui.views.MultiSelectView;

/**
 * Closes the multi-select bar once its download request is dealt with: either the download runs
 * in the background now, or nothing was left to download.
 */
public class MultiSelectDownloadCallback implements DeleteMediaTask.MessageCallback {

    /**
     * Fixed at construction, so the bar dismissed is always this one.
     */
    public final MultiSelectView view;

    public MultiSelectDownloadCallback(@NonNull MultiSelectView view) {
        this.view = view;
    }

    @Override
    public void onComplete() {
        MultiSelectView.dismissView(view);
    }

    @Override
    public void onDismiss() {
        MultiSelectView.dismissView(view);
    }
}
