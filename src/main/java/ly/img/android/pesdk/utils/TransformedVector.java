package ly.img.android.pesdk.utils;

import android.graphics.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayDeque;

/**
 * A point with a size and a rotation, known in two spaces: the source space (relative to a width
 * and a height) and the destination (screen) space that a transformation maps the source space
 * onto. Vectors come from a pool: {@link #obtain()} one and {@link #recycle()} it after use.
 */
public class TransformedVector {

    private static final ArrayDeque<TransformedVector> POOL = new ArrayDeque<>();

    private final Matrix transformation = new Matrix();
    private final Matrix inverted = new Matrix();
    private float width = 1f;
    private float height = 1f;

    private float sourcePositionX;
    private float sourcePositionY;
    private float sourceSize;
    private float sourceRotation;

    @NonNull
    public static TransformedVector obtain() {
        TransformedVector vector;
        synchronized (POOL) {
            vector = POOL.poll();
        }
        return vector != null ? vector : new TransformedVector();
    }

    public void recycle() {
        transformation.reset();
        inverted.reset();
        width = 1f;
        height = 1f;
        sourcePositionX = 0f;
        sourcePositionY = 0f;
        sourceSize = 0f;
        sourceRotation = 0f;
        synchronized (POOL) {
            POOL.add(this);
        }
    }

    /**
     * @param transformation the mapping from source to destination space, null for none
     * @param width          the source width the source values are relative to
     * @param height         the source height the source values are relative to
     */
    public void setTransformation(@Nullable Matrix transformation, int width, int height) {
        if (transformation != null) {
            this.transformation.set(transformation);
        } else {
            this.transformation.reset();
        }
        this.transformation.invert(inverted);
        this.width = width;
        this.height = height;
    }

    /**
     * Sets the vector by its destination values; the source values are mapped back through the
     * inverted transformation.
     */
    public void setDestination(float x, float y, float size, float rotation) {
        float[] point = new float[]{x, y};
        inverted.mapPoints(point);
        sourcePositionX = point[0] / width;
        sourcePositionY = point[1] / height;
        sourceSize = inverted.mapRadius(size) / Math.max(width, height);
        float[] values = new float[9];
        transformation.getValues(values);
        float transformationRotation = (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
        sourceRotation = rotation - transformationRotation;
    }

    public float getSourcePositionX() {
        return sourcePositionX;
    }

    public float getSourcePositionY() {
        return sourcePositionY;
    }

    public float getSourceSize() {
        return sourceSize;
    }

    public float getSourceRotation() {
        return sourceRotation;
    }
}
