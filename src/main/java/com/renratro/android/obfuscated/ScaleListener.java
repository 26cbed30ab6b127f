/*
 * Turns a pinch on the grid into a change of the adapter's sizeIndex. The factor of each scale
 * step is multiplied into scale, which starts from a fresh 1 with each gesture. Only at the end is
 * the total compared with the two thresholds, so the level moves by at most one. A new level is
 * stored on the adapter, its layout is recalculated and refreshed, and the optional zoom listener
 * is told.
 */
package com.renratro.android.obfuscated;

import android.view.ScaleGestureDetector;

/**
 * Zooms a grid with two fingers. Spreading the fingers goes one zoom level closer (fewer, bigger
 * cells), pinching them goes one level farther (more, smaller cells). One gesture moves at most
 * one level, decided when the fingers lift.
 *
 * The sections can change with the level (days close up, months far away), so the grid's rows
 * are loaded and grouped again for the new level.
 */
public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    /**
     * How far the fingers must move before the level changes: spread to a quarter more than the
     * distance they started at, or pinched to four fifths of it.
     */
    public static final float ZOOM_IN_SCALE = 1.25f;
    /**
     * The thresholds are inverse to each other (1.25 x 0.8 = 1), so zooming in and out take the
     * same finger movement in proportion.
     */
    public static final float ZOOM_OUT_SCALE = 0.8f;

    public final SelectableAdapter adapter;

    /**
     * The scale of the gesture so far, 1 when it starts.
     */
    public float scale = 1f;

    public ScaleListener(SelectableAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Reset at every gesture, since the detector's factors are relative to the previous step
        // and scale would otherwise carry over from the last gesture.
        scale = 1f;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Example: steps of 1.1 and 1.2 give 1.32, which is past 1.25, so the gesture zooms in by
        // one level when the fingers lift.
        scale *= detector.getScaleFactor();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        int level = adapter.sizeIndex;
        if (scale >= ZOOM_IN_SCALE) {
            // A lower index is a closer zoom, with fewer and bigger cells.
            level--;
        } else if (scale <= ZOOM_OUT_SCALE) {
            level++;
        }
        // The levels are the entries of the span count tables.
        if (level == adapter.sizeIndex || level < 0 || level >= GalleryController.defaultSpanCounts.length) {
            return;
        }
        adapter.sizeIndex = level;
        adapter.recalculateLayout();
        adapter.refresh();
        if (adapter.zoomModeChangeListener != null) {
            adapter.zoomModeChangeListener.onZoomModeChanged(level);
        }
    }
}
