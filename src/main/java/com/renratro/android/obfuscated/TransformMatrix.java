/*
 * Extends Android's Matrix with a shared pool and helpers for the editor's transformations. obtain
 * takes a matrix from a static deque, or makes one, and resets it to identity. recycle pushes it
 * back unless it is permanent, was already given back or the pool is full. obtainIn also links the
 * matrix into a RecyclerMark chain through the Poolable next links. Matrices made by permanent(),
 * identity() and the evaluator never enter the pool.
 */
package com.renratro.android.obfuscated;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayDeque;

import ly.img.android.pesdk.backend.model.chunk.RecyclerMark;

/**
 * The editor's matrix. Like {@link MultiRect} it is pooled: obtain() takes one from the pool and
 * recycle() gives it back, while permanent() makes one its owner keeps.
 */
public class TransformMatrix extends Matrix implements Poolable {

    private static final int POOL_SIZE = 100;
    /**
     * Shared across threads, so every access is inside synchronized (POOL); push and poll both
     * work at the front, so the last matrix given back is the first reused.
     */
    private static final ArrayDeque<TransformMatrix> POOL = new ArrayDeque<>();

    /**
     * Animates between two matrices by moving each matrix value in a straight line; right for
     * scale and translation, which is what the editor animates. Every step is a new permanent
     * matrix.
     */
    public static final TypeEvaluator<TransformMatrix> EVALUATOR = new TypeEvaluator<TransformMatrix>() {
        @Override
        public TransformMatrix evaluate(float fraction, TransformMatrix startValue, TransformMatrix endValue) {
            float[] start = new float[9];
            float[] end = new float[9];
            startValue.getValues(start);
            endValue.getValues(end);
            float[] values = new float[9];
            for (int i = 0; i < 9; i++) {
                // Each of the nine values, perspective ones included, is blended on its own: at
                // fraction 0.25 a scale going from 1 to 3 gives 1.5.
                values[i] = start[i] + (end[i] - start[i]) * fraction;
            }
            // Permanent, so a recycle() on the result does nothing and it never enters the pool.
            TransformMatrix result = permanent();
            result.setValues(values);
            return result;
        }
    };

    private final boolean permanent;
    private boolean recycled = false;
    @Nullable
    private Poolable nextPooled = null;

    public TransformMatrix(boolean permanent) {
        super();
        this.permanent = permanent;
    }

    /**
     * @return an identity matrix from the pool; give it back with {@link #recycle()}
     */
    @NonNull
    public static TransformMatrix obtain() {
        TransformMatrix matrix;
        synchronized (POOL) {
            matrix = POOL.poll();
        }
        if (matrix == null) {
            matrix = new TransformMatrix(false);
        }
        matrix.recycled = false;
        // A reused matrix still holds its last user's values, hence the reset to identity.
        matrix.reset();
        return matrix;
    }

    /**
     * Obtains an identity matrix and chains it to the mark, so it is given back with the mark.
     */
    @NonNull
    public static TransformMatrix obtainIn(@NonNull RecyclerMark mark) {
        TransformMatrix matrix = obtain();
        // The mark's current tail is linked to the new matrix, which then becomes the tail, so the
        // chain keeps obtain order.
        mark.getNext().setNextPooled(matrix);
        mark.setNext(matrix);
        return matrix;
    }

    @Nullable
    @Override
    public Poolable getNextPooled() {
        return nextPooled;
    }

    @Override
    public void setNextPooled(@Nullable Poolable next) {
        nextPooled = next;
    }

    /**
     * @return a pooled copy of the matrix; identity for null
     */
    @NonNull
    public static TransformMatrix obtain(@Nullable Matrix source) {
        TransformMatrix matrix = obtain();
        if (source != null) {
            matrix.set(source);
        }
        return matrix;
    }

    /**
     * @return an identity matrix that is not pooled
     */
    @NonNull
    public static TransformMatrix permanent() {
        return new TransformMatrix(true);
    }

    @NonNull
    public static TransformMatrix identity() {
        return permanent();
    }

    /**
     * @return a pooled inverse of this matrix; identity if it can not be inverted
     */
    @NonNull
    public TransformMatrix obtainInverted() {
        TransformMatrix inverted = obtain();
        // On a singular matrix, such as one with zero scale, invert returns false and leaves
        // inverted untouched.
        if (!invert(inverted)) {
            inverted.reset();
        }
        return inverted;
    }

    /**
     * Sets the matrix to a scale, turned by the rotation and mirrored if asked, placed so that
     * the source point lands on the destination point. Without points the scale is about the
     * origin.
     *
     * @param scale           the scale factor
     * @param rotation        the rotation in degrees
     * @param horizontalFlip  whether to mirror along the vertical axis
     * @param sourcePoint     the point (x, y) before the transformation, or null
     * @param destinationPoint where that point ends up, or null
     */
    public void setScale(float scale, float rotation, boolean horizontalFlip, @Nullable float[] sourcePoint, @Nullable float[] destinationPoint) {
        reset();
        if (horizontalFlip) {
            postScale(-1, 1);
        }
        postRotate(rotation);
        postScale(scale, scale);
        if (sourcePoint != null && destinationPoint != null) {
            float[] mapped = {sourcePoint[0], sourcePoint[1]};
            // The source point goes through the flip, rotation and scale; the translation then
            // moves the result onto the destination, e.g. scale 2 maps (10,10) to (20,20) and
            // destination (10,10) adds a shift of (-10,-10).
            mapPoints(mapped);
            postTranslate(destinationPoint[0] - mapped[0], destinationPoint[1] - mapped[1]);
        }
    }

    /**
     * @return the rotation in degrees that the matrix turns by, added to the given rotation
     */
    public float mapRotation(float rotation) {
        float[] values = new float[9];
        getValues(values);
        // For a rotation by r with positive scale s and no flip, the first column is (s*cos r,
        // s*sin r), so atan2 gives r, within -180 to 180.
        return rotation + (float) Math.toDegrees(Math.atan2(values[MSKEW_Y], values[MSCALE_X]));
    }

    /**
     * @return true if the matrix mirrors, that is its determinant is negative
     */
    public boolean isFlipped() {
        float[] values = new float[9];
        getValues(values);
        // Only the 2x2 linear part is read; a single flip gives a negative value whatever the
        // rotation or scale, while two flips cancel.
        return values[MSCALE_X] * values[MSCALE_Y] - values[MSKEW_X] * values[MSKEW_Y] < 0;
    }

    /**
     * Gives a pooled matrix back. Permanent matrices and matrices given back already are left
     * alone.
     */
    @Override
    public void recycle() {
        if (permanent || recycled) {
            return;
        }
        // Marked even when the pool is full and the matrix is dropped; once pushed, obtain can
        // hand it to another caller, so the giver must not use it again.
        recycled = true;
        synchronized (POOL) {
            if (POOL.size() < POOL_SIZE) {
                POOL.push(this);
            }
        }
    }
}
