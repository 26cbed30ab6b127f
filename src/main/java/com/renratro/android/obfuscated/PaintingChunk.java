/*
 * Collects a stroke's points into PathPoints while the stroke is open and freezes it once
 * finished. The one-argument constructor starts an open stroke that addPoint extends until finish
 * is called; the other two constructors build an already finished stroke from a point array.
 * Parceling writes the brush and then the point array, and the Parcel constructor reads them back
 * in that order.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * One brush stroke: the brush and the points the finger went through, in image coordinates. A
 * stroke takes points until it is finished.
 */
public class PaintingChunk implements Parcelable {

    @NonNull
    public final Brush brush;
    @NonNull
    public final PathPoints path;
    /**
     * volatile, so a finish call on one thread is seen by addPoint and isFinished on another.
     */
    private volatile boolean finished = false;

    /**
     * Starts an empty stroke that is still being drawn.
     */
    public PaintingChunk(@NonNull Brush brush) {
        this.brush = brush;
        this.path = new PathPoints();
    }

    /**
     * A complete stroke, for example one read from a serialized edit.
     *
     * @param points x, y pairs in image coordinates
     */
    public PaintingChunk(@NonNull Brush brush, @NonNull float[] points) {
        this.brush = brush;
        // PathPoints copies the array, so later changes to the caller's array do not reach the
        // stroke.
        this.path = new PathPoints(points);
        this.finished = true;
    }

    protected PaintingChunk(Parcel in) {
        brush = in.readParcelable(Brush.class.getClassLoader());
        path = new PathPoints(in.createFloatArray());
        finished = true;
    }

    /**
     * Adds a point to the stroke.
     *
     * @throws IllegalStateException if the stroke is finished
     */
    public void addPoint(float x, float y) {
        // Once finished, a stroke never reopens, because no method sets the flag back to false.
        if (finished) {
            throw new IllegalStateException("The stroke is finished, no points can be added");
        }
        path.add(x, y);
    }

    /**
     * Ends the stroke; no more points can be added.
     */
    public void finish() {
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * A parcelled stroke comes back finished, whatever state it was in.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(brush, flags);
        dest.writeFloatArray(path.getPoints());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaintingChunk> CREATOR = new Creator<PaintingChunk>() {
        @Override
        public PaintingChunk createFromParcel(Parcel in) {
            return new PaintingChunk(in);
        }

        @Override
        public PaintingChunk[] newArray(int size) {
            return new PaintingChunk[size];
        }
    };
}
