/*
 * Sets the durations of a RecyclerView item animator so that added and removed rows fade over 200
 * ms.
 */
package com.renratro.android.obfuscated;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * The animations of a grid's rows: rows that come or go fade in or out, and the rows around them
 * slide to their new places. A row that only changed, for example when it was selected or its
 * upload finished, is redrawn in place without a cross-fade, so selecting many rows in a row does
 * not make the grid flicker.
 */
public class FadeItemAnimator extends DefaultItemAnimator {

    /**
     * How long a row takes to fade in or out, in milliseconds.
     */
    public static final long FADE_DURATION = 200L;

    public FadeItemAnimator() {
        // With change animations off, a changed row is rebound in its own holder. The move
        // duration keeps DefaultItemAnimator's default.
        setSupportsChangeAnimations(false);
        setAddDuration(FADE_DURATION);
        setRemoveDuration(FADE_DURATION);
    }
}
