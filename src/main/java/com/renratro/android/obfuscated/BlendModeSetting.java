package com.renratro.android.obfuscated;

import androidx.annotation.WorkerThread;

import ly.img.android.pesdk.backend.model.constant.BlendMode;

/**
 * Passes a {@link BlendMode} on as its ordinal.
 */
@WorkerThread
public class BlendModeSetting extends BlendModeBase {

    /**
     * Setter to set the {@link BlendMode} directly
     *
     * @param value new BlendMode, null is passed on as 0.
     */
    public void setBlendMode(BlendMode value) {
        // Null maps to 0, the same value as the first constant. Reordering BlendMode changes every
        // stored value.
        if (value == null) {
            super.setValue(0);
        } else {
            super.setValue(value.ordinal());
        }
    }
}
