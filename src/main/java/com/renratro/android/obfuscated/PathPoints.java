/*
 * Stores points as x, y floats in one array, with length marking how much of it is used. add,
 * getPoints and transform lock on the instance, so one thread can add points while another reads
 * or maps them. getPoints hands out a trimmed copy and never the array itself.
 */
package com.renratro.android.obfuscated;

import android.graphics.Matrix;

import androidx.annotation.NonNull;

import java.util.Arrays;

/**
 * The points of a brush stroke as one growing array of x, y pairs.
 */
public class PathPoints {

    @NonNull
    private float[] points;
    private int length;

    public PathPoints() {
        points = new float[32];
        length = 0;
    }

    /**
     * @param points x, y pairs; the array is copied
     */
    public PathPoints(@NonNull float[] points) {
        // Capacity is at least 32. An odd trailing value stays in the array but lies beyond
        // length, so it is ignored: 5 floats give a length of 4.
        this.points = Arrays.copyOf(points, Math.max(points.length, 32));
        this.length = points.length - (points.length % 2);
    }

    /**
     * Appends a point; the array grows by half when it is full.
     */
    public synchronized void add(float x, float y) {
        if (length + 2 > points.length) {
            // For example, a full 32-slot array grows to 32 + 16 + 2 = 50 slots.
            points = Arrays.copyOf(points, points.length + points.length / 2 + 2);
        }
        points[length++] = x;
        points[length++] = y;
    }

    /**
     * @return a copy of the points as x, y pairs
     */
    @NonNull
    public synchronized float[] getPoints() {
        return Arrays.copyOf(points, length);
    }

    /**
     * Maps every point with the matrix, in place.
     */
    public synchronized void transform(@NonNull Matrix matrix) {
        matrix.mapPoints(points, 0, points, 0, length / 2);
    }

    /**
     * @return a copy of the points as x, y pairs
     */
    @NonNull
    public float[] toFloatArray() {
        return getPoints();
    }
}
