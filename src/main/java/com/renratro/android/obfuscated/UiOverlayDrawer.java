/*
 * Implementers draw their overlay onto the canvas passed to onDrawUI; the interface has no other
 * member.
 */
package com.renratro.android.obfuscated;

import android.graphics.Canvas;

import androidx.annotation.NonNull;

/**
 * Draws a layer's user interface (handles, frames, guides) over the preview. The editor show state
 * keeps the drawers of the visible layers in drawing order.
 */
public interface UiOverlayDrawer {

    void onDrawUI(@NonNull Canvas canvas);
}
