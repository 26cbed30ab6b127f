package com.renratro.android.obfuscated;

import android.view.MotionEvent;

/**
 * Told of a single tap on a view that also handles double taps and gestures, once the tap is
 * known not to start a double tap.
 */
public interface SingleTapListener {

    /**
     * @return true when the tap was handled
     */
    boolean onSingleTap(MotionEvent event);
}
