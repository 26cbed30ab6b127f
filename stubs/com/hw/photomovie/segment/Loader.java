package com.hw.photomovie.segment;

import android.graphics.Rect;

/**
 * Stand-in for a part of PhotoMovie (com.hw.photomovie), which no registry serves here: one part of
 * the show that the copied renderers in com.renratro.android.obfuscated apply to their canvas. It
 * spans a number of frames, gets the bounds it draws into and is freed once the show no longer
 * needs it. It has only the members those renderers call.
 *
 * @param <T> The type of the canvas the part is applied to.
 */
public abstract class Loader<T> {

    public final Rect bounds = new Rect();

    /**
     * Number of frames the part spans in its collection.
     */
    public int duration;

    /**
     * An exclusive part resets the part before it when it is applied.
     */
    public boolean exclusive;

    /**
     * Set once the part may free what it holds.
     */
    public boolean released;

    public int getDuration() {
        return duration;
    }

    public boolean isExclusive() {
        return exclusive;
    }

    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
    }

    public void setReleased(boolean released) {
        this.released = released;
    }

    /**
     * Applies the part to the canvas at strength, which runs from 0 at its first frame to 1 at its
     * last.
     */
    public abstract void apply(T item, float strength);

    /**
     * Takes the part off the canvas.
     */
    public abstract void hide();

    /**
     * Frees what the part holds.
     */
    public abstract void destroy();
}
