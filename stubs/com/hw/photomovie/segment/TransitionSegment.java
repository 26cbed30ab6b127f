package com.hw.photomovie.segment;

import com.hw.photomovie.opengl.GLESCanvas;

/**
 * Stand-in for PhotoMovie's TransitionSegment (com.hw.photomovie), which no registry serves here.
 * It has only the members the copied transitions in com.renratro.android.obfuscated use: the
 * outgoing and incoming segments, the duration, and the two callbacks a transition implements.
 *
 * @param <PRE> The type of the segment that is shown before the transition.
 * @param <NEXT> The type of the segment that is shown after it.
 */
public abstract class TransitionSegment<PRE, NEXT> {

    public PRE mPreSegment;
    public NEXT mNextSegment;

    /**
     * Length of the transition in milliseconds.
     */
    public int mDuration;

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    /**
     * Draws the transition at segmentProgress, which runs from 0 at the start to 1 at the end.
     */
    public abstract void drawFrame(GLESCanvas canvas, float segmentProgress);

    /**
     * Frees what the transition holds once it is no longer shown.
     */
    public abstract void onRelease();
}
