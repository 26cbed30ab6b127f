/*
 * Each setter writes one side and derives the other: setDestination maps screen values back
 * through the inverted matrix, while setFocus and setSource map source values forward through the
 * transformation. Positions are kept relative to width and height, sizes relative to the larger
 * side, and the two rotations differ by the transformation's own angle. Both directions read the
 * matrix and dimensions from setTransformation; before it is called the matrix is the identity and
 * width and height are 1, so relative and pixel values are equal. The pool is only touched under
 * its own lock.
 */
package ly.img.android.pesdk.utils;

import android.graphics.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.Poolable;

import java.util.ArrayDeque;

/**
 * A point with a size and a rotation, known in two spaces: the source space (relative to a width
 * and a height) and the destination (screen) space that a transformation maps the source space
 * onto. Vectors come from a pool: {@link #obtain()} one and {@link #recycle()} it after use.
 */
public class TransformedVector implements Poolable {

    private static final ArrayDeque<TransformedVector> POOL = new ArrayDeque<>();

    private final Matrix transformation = new Matrix();
    private final Matrix inverted = new Matrix();
    /**
     * Start at 1 so the divisions in setDestination are defined before setTransformation runs.
     */
    private float width = 1f;
    private float height = 1f;

    private float sourcePositionX;
    private float sourcePositionY;
    private float sourceSize;
    private float sourceRotation;
    private float sourceOuterSize;

    private float x;
    private float y;
    private float size;
    private float outerSize;
    private float rotation;

    @Nullable
    private Poolable nextPooled;

    @NonNull
    public static TransformedVector obtain() {
        TransformedVector vector;
        synchronized (POOL) {
            vector = POOL.poll();
        }
        return vector != null ? vector : new TransformedVector();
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

    @Override
    public void recycle() {
        // Every field returns to its initial value before the vector enters the pool, so obtain
        // hands out the same state as a new vector.
        nextPooled = null;
        transformation.reset();
        inverted.reset();
        width = 1f;
        height = 1f;
        sourcePositionX = 0f;
        sourcePositionY = 0f;
        sourceSize = 0f;
        sourceRotation = 0f;
        sourceOuterSize = 0f;
        x = 0f;
        y = 0f;
        size = 0f;
        outerSize = 0f;
        rotation = 0f;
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
        // The inverse is computed once here and reused by every setDestination call.
        this.transformation.invert(inverted);
        this.width = width;
        this.height = height;
    }

    /**
     * Sets the vector by its destination values; the source values are mapped back through the
     * inverted transformation.
     */
    public void setDestination(float x, float y, float size, float rotation) {
        // Keeps the current destination outer size, so the source outer size is derived again from
        // it.
        setDestination(x, y, size, outerSize, rotation);
    }

    /**
     * Sets the vector by its destination values, with a second (outer) size, as a focus has an inner
     * and an outer radius.
     */
    public void setDestination(float x, float y, float size, float outerSize, float rotation) {
        this.x = x;
        this.y = y;
        this.size = size;
        this.outerSize = outerSize;
        this.rotation = rotation;
        float[] point = new float[]{x, y};
        inverted.mapPoints(point);
        // Example: with the identity matrix, width 200 and height 100, setDestination(50, 25, 20,
        // 0) gives source position 0.25, 0.25 and source size 20 / 200 = 0.1.
        sourcePositionX = point[0] / width;
        sourcePositionY = point[1] / height;
        sourceSize = inverted.mapRadius(size) / Math.max(width, height);
        sourceOuterSize = inverted.mapRadius(outerSize) / Math.max(width, height);
        // The transformation's angle is taken off, so with a matrix rotated by 90 degrees a screen
        // rotation of 120 becomes a source rotation of 30.
        sourceRotation = rotation - transformationRotation();
    }

    /**
     * Sets the vector by its source values, a focus: the position relative to the source width and
     * height, the inner and outer radius relative to the larger side, and the angle; the destination
     * values are mapped through the transformation.
     */
    public void setFocus(double x, double y, double innerRadius, double outerRadius, float angle) {
        sourcePositionX = (float) x;
        sourcePositionY = (float) y;
        sourceSize = (float) innerRadius;
        sourceOuterSize = (float) outerRadius;
        sourceRotation = angle;
        // Example: with width 200, height 100 and a matrix scaling by 2, setFocus(0.5, 0.5, 0.1,
        // 0.2, 0) maps (100, 50) to (200, 100), and mapRadius turns the radii 20 and 40 into 40
        // and 80.
        float[] point = new float[]{sourcePositionX * width, sourcePositionY * height};
        transformation.mapPoints(point);
        this.x = point[0];
        this.y = point[1];
        size = transformation.mapRadius(sourceSize * Math.max(width, height));
        outerSize = transformation.mapRadius(sourceOuterSize * Math.max(width, height));
        rotation = angle + transformationRotation();
    }

    /**
     * Sets the vector by its source values, a sprite: the position relative to the source width and
     * height, the size relative to the larger side, and the rotation; the destination values are
     * mapped through the transformation.
     */
    public void setSource(double x, double y, double size, float rotation) {
        // Passes the current source outer size, so a sprite update leaves the outer size in source
        // space unchanged.
        setFocus(x, y, size, sourceOuterSize, rotation);
    }

    /**
     * These setters all go through setDestination, so every change on screen also updates the
     * source values.
     */
    public void setPosition(float x, float y) {
        setDestination(x, y, size, outerSize, rotation);
    }

    public void translate(float dx, float dy) {
        setDestination(x + dx, y + dy, size, outerSize, rotation);
    }

    public void setRotation(float rotation) {
        setDestination(x, y, size, outerSize, rotation);
    }

    public void setInnerRadius(float innerRadius) {
        setDestination(x, y, innerRadius, outerSize, rotation);
    }

    public void setOuterRadius(float outerRadius) {
        setDestination(x, y, size, outerRadius, rotation);
    }

    private float transformationRotation() {
        float[] values = new float[9];
        transformation.getValues(values);
        // For a rotation by t with uniform scale s, MSCALE_X is s·cos t and MSKEW_Y is s·sin t, so
        // atan2 gives t in degrees whatever the scale.
        return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * @return the destination size, the inner radius of a focus
     */
    public float getOffset() {
        return size;
    }

    /**
     * @return the destination outer size, the outer radius of a focus
     */
    public float getHeight() {
        return outerSize;
    }

    public float getSourceOuterSize() {
        return sourceOuterSize;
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

    /**
     * @return the source x in source pixels: the relative position times the source width
     */
    public float getSourceX() {
        return sourcePositionX * width;
    }

    /**
     * @return the source y in source pixels: the relative position times the source height
     */
    public float getSourceY() {
        return sourcePositionY * height;
    }

    /**
     * @return the source size in source pixels: the relative size times the larger side
     */
    public float getSourceSizeInPixels() {
        // Example: a source size of 0.1 with width 200 and height 100 gives 20 pixels.
        return sourceSize * Math.max(width, height);
    }
}
