/*
 * Pairs a float rectangle with an outward-rounded integer copy, and a matrix with its inverse
 * computed once at construction. It also offers two static helpers for linear remapping along one
 * axis.
 */
package com.renratro.android.obfuscated;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class RectMatrixTransform {

    public RectF bounds;
    public Rect boundsRounded;
    public Matrix matrix;
    public Matrix inverseMatrix;

    public RectMatrixTransform(Rect bounds, int rotation, Matrix matrix) {
        // Widens the integer rectangle to floats and delegates, so both constructors share one
        // setup path.
        this(new RectF(bounds), rotation, matrix);
    }

    public RectMatrixTransform(RectF bounds, int rotation, Matrix matrix) {
        this.bounds = bounds;
        this.boundsRounded = new Rect();
        // roundOut floors the left and top and ceils the right and bottom, so (0.2, 0.5, 10.1,
        // 9.9) becomes (0, 0, 11, 10).
        this.bounds.roundOut(boundsRounded);

        this.matrix = matrix;
        this.inverseMatrix = new Matrix();
        matrix.invert(inverseMatrix);
    }

    /**
     * Maps x from the range s[1]..s[3] onto s[0]..s[2]; with s = {0, 0, 10, 100}, x = 50 gives 0 +
     * (50/100)*10 = 5. Equal s[1] and s[3] divide by zero and yield an infinite or NaN float.
     */
    public static float interpolateX(float[] s, float x) {
        float l1 = s[0];
        float r1 = s[1];
        float l2 = s[2];
        float r2 = s[3];

        return l1 + ((x - r1) / (r2 - r1)) * (l2 - l1);
    }

    /**
     * The reverse mapping, from s[0]..s[2] onto s[1]..s[3]; with the same s, y = 5 gives 0 +
     * (5/10)*100 = 50.
     */
    public static float interpolateY(float[] s, float y) {
        float l1 = s[0];
        float r1 = s[1];
        float l2 = s[2];
        float r2 = s[3];

        return r1 + ((y - l1) / (l2 - l1)) * (r2 - r1);
    }

}
