/*
 * A pooled RectF used by the editor. All threads share a static stack of up to 200 recycled rects
 * under its own lock: obtain and obtainIn reset a rect and hand it out, recycle puts it back once,
 * and permanent rects bypass the pool. On top of plain RectF maths it adds helpers for scaling,
 * clipping, rounding and centring, and crop-corner moves bounded by an aspect range and an inset.
 */
package com.renratro.android.obfuscated;

import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.ArrayDeque;

import ly.img.android.pesdk.backend.model.chunk.RecyclerMark;
import ly.img.android.pesdk.backend.model.constant.RectEdge;

/**
 * The editor's float rect. The editor makes and drops many rects while it lays out and draws, so
 * they are pooled: obtain() takes one from the pool and recycle() gives it back. A rect from
 * permanent() is kept by its owner and is never pooled; recycle() leaves it alone.
 * <p>
 * For the crop tool a rect can also carry an aspect range and an inset: moving a corner with
 * {@link #setEdgePos(RectEdge, float[])} keeps the width / height ratio inside the range, and
 * the rect no smaller than twice the inset.
 */
public class MultiRect extends RectF implements Recyclable {

    /**
     * A rect recycled while the pool already holds 200 is dropped and left to the garbage
     * collector.
     */
    private static final int POOL_SIZE = 200;
    /**
     * Used as a stack: push and poll both work at the head, so the most recently recycled rect is
     * handed out next. ArrayDeque is not thread-safe, so every access locks it.
     */
    private static final ArrayDeque<MultiRect> POOL = new ArrayDeque<>();

    private final boolean permanent;
    /**
     * Set by recycle and cleared by obtain. It stops a second recycle from putting the same rect
     * in the pool twice, which would hand it to two owners.
     */
    private boolean recycled = false;

    /**
     * With a minimum of 0, an infinite maximum and no inset, setEdgePos is bound by nothing but
     * the point.
     */
    private double minAspect = 0;
    private double maxAspect = Double.POSITIVE_INFINITY;
    private float inset = 0;

    /**
     * The next object given back together with this one, for rects obtained in a mark.
     */
    private Poolable nextPooled = null;

    public MultiRect(boolean permanent) {
        super();
        this.permanent = permanent;
    }

    /**
     * @return an empty rect from the pool; give it back with {@link #recycle()}
     */
    @NonNull
    public static MultiRect obtain() {
        MultiRect rect;
        synchronized (POOL) {
            rect = POOL.poll();
        }
        if (rect == null) {
            rect = new MultiRect(false);
        }
        // A pooled rect still has its earlier coordinates, constraints and chain link, so all of
        // them are cleared before reuse.
        rect.recycled = false;
        rect.nextPooled = null;
        rect.resetConstraints();
        rect.setEmpty();
        return rect;
    }

    @NonNull
    public static MultiRect obtain(float left, float top, float right, float bottom) {
        MultiRect rect = obtain();
        rect.set(left, top, right, bottom);
        return rect;
    }

    @NonNull
    public static MultiRect obtain(int left, int top, int right, int bottom) {
        return obtain((float) left, (float) top, (float) right, (float) bottom);
    }

    @NonNull
    public static MultiRect obtain(@NonNull RectF source) {
        MultiRect rect = obtain();
        rect.set(source);
        return rect;
    }

    @NonNull
    public static MultiRect obtain(@NonNull Rect source) {
        MultiRect rect = obtain();
        rect.set(source);
        return rect;
    }

    /**
     * Obtains an empty rect and chains it to the mark, so it is given back with the mark.
     */
    @NonNull
    public static MultiRect obtainIn(@NonNull RecyclerMark mark) {
        MultiRect rect = obtain();
        // The rect becomes the successor of the object mark.getNext() returns and then takes its
        // place, so successive calls build a chain in the order the rects were obtained.
        mark.getNext().setNextPooled(rect);
        mark.setNext(rect);
        return rect;
    }

    @NonNull
    public static MultiRect obtainIn(@NonNull RecyclerMark mark, @NonNull RectF source) {
        MultiRect rect = obtainIn(mark);
        rect.set(source);
        return rect;
    }

    @NonNull
    public static MultiRect obtainIn(@NonNull RecyclerMark mark, float left, float top, float right, float bottom) {
        MultiRect rect = obtainIn(mark);
        rect.set(left, top, right, bottom);
        return rect;
    }

    @NonNull
    public static MultiRect obtainIn(@NonNull RecyclerMark mark, int left, int top, int right, int bottom) {
        return obtainIn(mark, (float) left, (float) top, (float) right, (float) bottom);
    }

    @Override
    public Poolable getNextPooled() {
        return nextPooled;
    }

    @Override
    public void setNextPooled(Poolable next) {
        nextPooled = next;
    }

    @NonNull
    public static MultiRect obtainEmpty() {
        return obtain();
    }

    /**
     * @return a pooled copy of the rect, with its aspect range and inset if it is a MultiRect
     */
    @NonNull
    public static MultiRect obtainCopy(@NonNull RectF source) {
        // Coordinates come from obtain(source); a plain RectF leaves the constraints at their
        // defaults.
        MultiRect rect = obtain(source);
        if (source instanceof MultiRect) {
            MultiRect multiRect = (MultiRect) source;
            rect.minAspect = multiRect.minAspect;
            rect.maxAspect = multiRect.maxAspect;
            rect.inset = multiRect.inset;
        }
        return rect;
    }

    /**
     * @return an empty rect that is not pooled
     */
    @NonNull
    public static MultiRect permanent() {
        return new MultiRect(true);
    }

    @NonNull
    public static MultiRect permanent(float left, float top, float right, float bottom) {
        MultiRect rect = permanent();
        rect.set(left, top, right, bottom);
        return rect;
    }

    /**
     * Fits a source of the given size into an area, keeping the source's aspect, and centres it
     * there.
     *
     * @return a pooled rect inside 0, 0, areaWidth, areaHeight; empty for a source without a size
     */
    @NonNull
    public static MultiRect generateCenter(double sourceWidth, double sourceHeight, double areaWidth, double areaHeight) {
        // NaN sizes also take this branch, since every comparison with NaN is false.
        if (!(sourceWidth > 0 && sourceHeight > 0)) {
            // A source without a size (not measured yet) fits as an empty rect at the centre.
            float centerX = (float) (areaWidth / 2);
            float centerY = (float) (areaHeight / 2);
            return obtain(centerX, centerY, centerX, centerY);
        }
        // The smaller ratio makes the source fit on both axes. Example: a 400 x 200 source in a
        // 100 x 100 area gives scale 0.25 and a 100 x 50 rect at 0, 25, 100, 75.
        double scale = Math.min(areaWidth / sourceWidth, areaHeight / sourceHeight);
        double width = sourceWidth * scale;
        double height = sourceHeight * scale;
        float left = (float) ((areaWidth - width) / 2);
        float top = (float) ((areaHeight - height) / 2);
        return obtain(left, top, (float) (left + width), (float) (top + height));
    }

    /**
     * Gives a pooled rect back. Permanent rects and rects given back already are left alone.
     */
    public void recycle() {
        if (permanent || recycled) {
            return;
        }
        recycled = true;
        synchronized (POOL) {
            if (POOL.size() < POOL_SIZE) {
                POOL.push(this);
            }
        }
    }

    public void resetConstraints() {
        minAspect = 0;
        maxAspect = Double.POSITIVE_INFINITY;
        inset = 0;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public float getWidth() {
        return width();
    }

    public float getHeight() {
        return height();
    }

    /**
     * Changes the width, keeping the left side.
     */
    public void setWidth(float width) {
        right = left + width;
    }

    /**
     * Changes the height, keeping the top side.
     */
    public void setHeight(float height) {
        bottom = top + height;
    }

    /**
     * @return width / height
     */
    public double getAspect() {
        // A height of 0 gives Infinity for a positive width and NaN for a zero width, with no
        // exception.
        return (double) width() / height();
    }

    /**
     * @return a plain copy of the rect
     */
    @NonNull
    public RectF getBounds() {
        // The copy is neither pooled nor constrained, so the caller need not give it back.
        return new RectF(this);
    }

    public boolean isNotEmpty() {
        return !isEmpty();
    }

    /**
     * Multiplies all coordinates by the factor.
     */
    public void scale(float factor) {
        // Scaling is about the origin, not the centre: 10, 10, 20, 20 scaled by 2 becomes 20, 20,
        // 40, 40.
        left *= factor;
        top *= factor;
        right *= factor;
        bottom *= factor;
    }

    public void scale(float factorX, float factorY) {
        left *= factorX;
        top *= factorY;
        right *= factorX;
        bottom *= factorY;
    }

    /**
     * Moves the rect so that its centre is at the point.
     */
    public void setCenter(float centerX, float centerY) {
        offset(centerX - centerX(), centerY - centerY());
    }

    /**
     * Cuts the rect down to the part inside the bounds; a rect outside them becomes empty.
     */
    public void clipTo(@NonNull RectF bounds) {
        // RectF.intersect leaves the rect unchanged when there is no overlap. Without setEmpty, a
        // rect outside the bounds would keep its old coordinates.
        if (!intersect(bounds)) {
            setEmpty();
        }
    }

    /**
     * Widens the rect to whole pixels: the left and top edges are rounded down, the right and
     * bottom edges up, so no pixel it touches is cut off.
     */
    public void roundOut() {
        set((float) Math.floor(left), (float) Math.floor(top), (float) Math.ceil(right), (float) Math.ceil(bottom));
    }

    /**
     * @return the rect rounded to the nearest whole pixels
     */
    @NonNull
    public Rect toRect() {
        Rect rect = new Rect();
        // RectF.round rounds each edge to the nearest integer, which, unlike roundOut, may cut off
        // a partly covered pixel.
        round(rect);
        return rect;
    }

    /**
     * Both bounds are stored as given. setEdgePos checks the maximum first and tests the minimum
     * only when the maximum holds.
     */
    public void setMinAspect(double minAspect) {
        this.minAspect = minAspect;
    }

    public void setMaxAspect(double maxAspect) {
        this.maxAspect = maxAspect;
    }

    /**
     * Sets the inset of the crop handles; a corner move keeps the rect at least twice as wide and
     * high as the inset.
     */
    public void addInset(float inset) {
        // The value is added to the current inset, which obtain and resetConstraints start at 0.
        // Two calls with 10 give 20, so a minimum side of 40.
        this.inset += inset;
    }

    /**
     * @return the position of the corner, as x and y
     */
    @NonNull
    public float[] getEdgePos(@NonNull RectEdge edge) {
        return new float[]{edge.isLeft() ? left : right, edge.isTop() ? top : bottom};
    }

    /**
     * Puts the corner exactly at the point, leaving the opposite corner where it is.
     */
    public void moveEdge(@NonNull RectEdge edge, float x, float y) {
        // Nothing is clamped: an x beyond the opposite side leaves left greater than right, and
        // the rect then counts as empty.
        if (edge.isLeft()) {
            left = x;
        } else {
            right = x;
        }
        if (edge.isTop()) {
            top = y;
        } else {
            bottom = y;
        }
    }

    /**
     * Moves the corner toward the point, leaving the opposite corner where it is. The rect keeps
     * at least twice the inset in width and height, and its aspect within the aspect range: the
     * side that would break the range is shortened.
     */
    public void setEdgePos(@NonNull RectEdge edge, @NonNull float[] point) {
        float[] anchor = getEdgePos(edge.opposite());
        float minSize = inset * 2;
        float width = Math.max(Math.abs(point[0] - anchor[0]), minSize);
        float height = Math.max(Math.abs(point[1] - anchor[1]), minSize);
        // The height > 0 test avoids dividing by zero when the inset is 0 and the point lies level
        // with the anchor. Example: an anchor at 0, 0 with inset 10 and maxAspect 2, and a point
        // at 300, 50, give width 300 and height 50. The ratio 6 exceeds 2, so width becomes 100.
        if (height > 0 && width / height > maxAspect) {
            width = (float) (height * maxAspect);
        } else if (height > 0 && width / height < minAspect) {
            // With minAspect 0.5, a width of 20 and a height of 200 give a ratio of 0.1, so height
            // becomes 40.
            height = (float) (width / minAspect);
        }
        // Distances are absolute, so the corner always lands on its own side of the anchor. For a
        // left corner with the anchor at x 100, a point at x 150 still puts left at 50.
        float x = edge.isLeft() ? anchor[0] - width : anchor[0] + width;
        float y = edge.isTop() ? anchor[1] - height : anchor[1] + height;
        moveEdge(edge, x, y);
    }
}
