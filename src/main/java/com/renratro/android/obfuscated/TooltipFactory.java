/*
 * Static factory that wraps the Tooltip.TooltipView constructor; it has no state and no instances.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.renratro.android.mediabackup.vault.tooltip.Tooltip;

/**
 * Makes the tips that explain a control; the caller shows them.
 */
public final class TooltipFactory {

    /**
     * @param id which tip this is, such as 101 for the share limit and 103 for the editor
     */
    @NonNull
    public static Tooltip.TooltipView create(@NonNull View anchor, @NonNull String text, int id, @NonNull Activity activity) {
        // Builds a new view on every call; showing it is the caller's job.
        return new Tooltip.TooltipView(anchor, text, id, activity);
    }

    private TooltipFactory() {
    }
}
