/*
 * Turns Android MotionEvents into gesture data. Each tracker holds an event, a transform matrix
 * and an optional inverse-mapped point, and yields pan, pinch and rotation deltas plus tap and
 * double-tap flags. Trackers and their TransformDiff results come from small pools and must be
 * recycled. A non-nested tracker owns a nested parent built over the same event with the identity
 * matrix. Gesture progress lives in static fields shared by all trackers: two PointerHistory
 * baselines, their smoothing stores and the tap flags, so the order of init calls matters.
 */
package com.renratro.android.obfuscated;

import android.graphics.Matrix;
import android.view.MotionEvent;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.utils.TransformedVector;

public class TouchTracker implements Poolable {
    /**
     * Six reusable trackers; obtain empties each slot it takes from, and a tracker recycled while
     * all slots are full is not kept.
     */
    public static final TouchTracker[] POOL = new TouchTracker[6];
    /**
     * Shared identity matrix for nested parents and the one-argument obtain; never modify it.
     */
    public static final Matrix identityMatrix = new Matrix();
    /**
     * Time of the latest ACTION_DOWN in milliseconds; zeroed by any event whose pointer count is
     * not one, so the next 200 ms test fails.
     */
    public static long lastTapTime = 0;
    @NonNull
    public static final PointerHistory singleHistory = new PointerHistory();
    @NonNull
    public static final PointerHistory multiHistory = new PointerHistory();
    /**
     * Set by a quick, still ACTION_UP of a nested tracker and cleared by every ACTION_DOWN.
     */
    public static boolean tapPending = false;
    public static boolean doubleTapPending = false;
    public static boolean isDoubleTap = false;
    public boolean nested = false;
    public MotionEvent motionEvent;
    public TransformMatrix matrix;
    public TouchTracker parent;
    public boolean dirty;
    /**
     * Set by recycle, cleared by init; obtain reuses only pooled trackers with it set.
     */
    public boolean recycled;
    public Poolable listener = null;
    @Nullable
    public float[] mappedPoint;

    public TouchTracker(MotionEvent motionEvent, Matrix matrix, boolean nested) {
        init(motionEvent, matrix, nested);
    }

    public static TransformMatrix getMatrix(TouchTracker tracker) {
        return tracker.matrix;
    }

    public static boolean isNested(TouchTracker tracker) {
        return tracker.nested;
    }

    public static MotionEvent getEvent(TouchTracker tracker) {
        return tracker.motionEvent;
    }

    public static float[] getPoint(TouchTracker tracker) {
        return tracker.mappedPoint;
    }

    @Override
    public Poolable getNextPooled() {
        return this.listener;
    }

    public int getPointerCount() {
        return this.motionEvent.getPointerCount();
    }

    @Override
    public void setNextPooled(Poolable poolable) {
        this.listener = poolable;
    }

    public TouchTracker getParent() {
        return this.parent;
    }

    public boolean isDoubleTapped() {
        // A non-nested tracker asks its nested parent, whose parent is itself, so the delegation
        // ends after one step.
        return this.nested ? doubleTapPending : this.parent.isDoubleTapped();
    }

    public boolean wasTapped() {
        return tapPending;
    }

    public boolean hasPoint() {
        return this.mappedPoint != null;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public boolean isActionUp() {
        return this.getActionType() == MotionEvent.ACTION_UP;
    }

    @NonNull
    public TransformDiff computeDiff() {
        // The diff comes from the pool; callers must recycle it.
        return this.nested ? multiHistory.computeDiff(this) : singleHistory.computeDiff(this);
    }

    public final void resetHistory() {
        // Nulls this kind's smoothing store so smoothing restarts, and records the current
        // pointers into the history and its previous, making both the new baseline; dirty makes a
        // later setMappedPoint reset again.
        if (this.nested) {
            PointerHistory.doubleSmoothed = null;
            multiHistory.recordPoints(this);
            this.dirty = true;
        } else {
            PointerHistory.singleSmoothed = null;
            singleHistory.recordPoints(this);
            this.dirty = true;
        }
    }

    public static float[] smooth(float[] values, float[] store) {
        return smoothValues(values, store);
    }

    /**
     * Empties each filled slot it meets and reuses the first tracker marked recycled; an unmarked
     * one leaves the pool, and with no match a new tracker is built. Reused trackers are
     * initialized under the pool lock, so a non-nested init re-enters that lock to obtain its
     * parent.
     */
    public static TouchTracker obtain(MotionEvent motionEvent, Matrix matrix, boolean nested) {
        TouchTracker[] pool = POOL;
        synchronized (pool) {
            TouchTracker tracker;
            for (int i = 0; i < pool.length; i++) {
                tracker = pool[i];
                if (tracker != null) {
                    pool[i] = null;
                    if (tracker.recycled) {
                        tracker.init(motionEvent, matrix, nested);
                        return tracker;
                    }
                }
            }
        }
        return new TouchTracker(motionEvent, matrix, nested);
    }

    public static TouchTracker obtain(MotionEvent motionEvent) {
        return obtain(motionEvent, identityMatrix, false);
    }

    public static TouchTracker obtain(MotionEvent motionEvent, Matrix matrix) {
        return obtain(motionEvent, matrix, false);
    }

    @Override
    public void recycle() {
        TouchTracker parentTracker;
        if (!this.recycled) {
            this.recycled = true;
            parentTracker = this.parent;
            if (parentTracker != null) {
                parentTracker.recycle();
            }
            TouchTracker[] pool = POOL;
            synchronized (pool) {
                for (int i = 0; i < pool.length; i++) {
                    if (pool[i] == null) {
                        pool[i] = this;
                        return;
                    }
                }
            }
        }
    }

    public int getActionType() {
        // Masks off the pointer index bits, so a secondary pointer's down or up never matches
        // ACTION_DOWN or ACTION_UP.
        return this.motionEvent.getAction() & 0xff;
    }

    // Moves the stored values a tenth of the way towards the new ones; without a matching store the new values are used as they are.
    public static float[] smoothValues(float[] value, float[] store) {
        // Example: store 0 and new 50 give 5, then 9.5. The store is updated in place and
        // returned; a null or differently sized store yields the new values, which callers keep as
        // the next store.
        if (store != null) {
            if (store.length == value.length) {
                for (int i = 0; i < value.length; i++) {
                    store[i] = store[i] + ((value[i] - store[i]) * 0.1f);
                }
                return store;
            }
        }
        return value;
    }

    /**
     * For a non-nested tracker the nested parent is obtained first, so its tap logic reads
     * lastTapTime before this tracker rewrites it. The TransformMatrix is obtained once and kept
     * through reuse, and the given matrix is loaded before computeDiff reads it.
     */
    public final void init(MotionEvent motionEvent, Matrix matrix, boolean nested) {
        this.recycled = false;
        this.dirty = false;
        this.mappedPoint = null;
        this.nested = nested;
        if (nested) {
            this.parent = this;
        } else {
            this.parent = obtain(motionEvent, identityMatrix, true);
        }
        this.motionEvent = motionEvent;
        if (this.matrix == null) {
            this.matrix = TransformMatrix.obtain();
        }
        this.matrix.set(matrix);
        TransformDiff computeDiff = this.computeDiff();
        long currentTime = System.currentTimeMillis() - lastTapTime;
        // A short tap without movement that follows a previous short tap counts as a double tap.
        switch (this.getActionType()) {
            // ACTION_DOWN. Example for nested trackers: DOWN at 0 ms, UP at 80, DOWN at 150 sets
            // isDoubleTap; UP at 230 is 80 ms after that DOWN, so doubleTapPending becomes true. A
            // second DOWN at 250 would fail the 200 ms test. distanceDiff must also stay under 15.
            case 0:
                if (nested) {
                    isDoubleTap = tapPending && !doubleTapPending && currentTime < 200 && computeDiff.distanceDiff < 15.0f;
                }
                tapPending = false;
                doubleTapPending = false;
                // Each DOWN makes the current pointers the baseline and restarts the tap timer.
                resetHistory();
                lastTapTime = System.currentTimeMillis();
                break;
            case 1:
                if (nested && currentTime < 200 && computeDiff.distanceDiff < 15.0f) {
                    tapPending = true;
                    doubleTapPending = isDoubleTap;
                }
                break;
            default:
                break;
        }
        computeDiff.recycle();
        if (this.getPointerCount() != 1) {
            lastTapTime = 0;
        }
        // A pointer count change, such as a second finger landing, rebuilds the baseline so diffs
        // never compare different pointer sets.
        if ((nested ? multiHistory : singleHistory).getPointerCount() != this.getPointerCount() && !this.isActionUp()) {
            resetHistory();
        }
    }

    public void setMappedPoint(float x, float y) {
        // The point is stored after applying the inverse matrix, the reverse of getPointerPoint; a
        // dirty tracker then resets so the point joins the baseline.
        this.mappedPoint = new float[]{x, y};
        TransformMatrix inverted = this.matrix.obtainInverted();
        inverted.mapPoints(this.mappedPoint);
        inverted.recycle();
        if (isDirty()) {
            this.resetHistory();
        }
    }

    public float[] getPointerPoint(int i) {
        float[] point = new float[2];
        this.getPointerPoint(i, point);
        return point;
    }

    public boolean hitTest(int i, MultiRect rect, @Nullable TransformMatrix transformation) {
        // Tests pointer i's position, mapped through transformation, against rect; the pooled
        // vector is recycled even if the test throws.
        TransformedVector vector = TransformedVector.obtain();
        try {
            vector.setTransformation(transformation, 1, 1);
            vector.setDestination(this.motionEvent.getX(i), this.motionEvent.getY(i), 0.0f, 0.0f);
            return rect.contains(vector.getSourcePositionX(), vector.getSourcePositionY());
        } finally {
            vector.recycle();
        }
    }

    public float[] getPointerPoint(int i, float[] point) {
        // Raw coordinates of pointer i are mapped through this tracker's matrix, written into
        // point and returned.
        point[0] = this.motionEvent.getX(i);
        point[1] = this.motionEvent.getY(i);
        this.matrix.mapPoints(point);
        return point;
    }

    public float[] applyDiff(float[] point) {
        // Overwrites point with the diff's current center; the incoming values are not used.
        TransformDiff computeDiff = this.computeDiff();
        TransformDiff.applyTo(computeDiff, point);
        computeDiff.recycle();
        return point;
    }

    @Override
    public void onReleased() {

    }

    /**
     * Snapshot of pointer positions, one row per pointer, or in single-pointer mode the first
     * pointer in row 0 and the mapped point in row 1. The receiver keeps the last reset's
     * snapshot, while previous tracks the current pointers.
     */
    public static class PointerHistory {
        /**
         * Running-average stores per tracker kind; null makes the next raw values the start.
         */
        public static float[] singleSmoothed;
        public static float[] doubleSmoothed;
        public boolean singlePointer = false;
        public float[][] pointHistory = new float[1][2];
        public TransformMatrix matrix = TransformMatrix.obtain();
        public PointerHistory previous;

        public PointerHistory() {
        }

        @MainThread
        @NonNull
        public TransformDiff computeDiff(@NonNull TouchTracker tracker) {
            // previous is created on first use and refreshed only when pointer counts agree, so
            // after a count change it keeps the last matching positions.
            PointerHistory historyOld = this.previous;
            if (historyOld == null) {
                historyOld = new PointerHistory();
                historyOld.recordPoints(tracker);
                this.previous = historyOld;
            } else if (tracker.getPointerCount() == historyOld.getPointerCount()) {
                historyOld.recordPoints(tracker);
            }
            this.matrix.set(TouchTracker.getMatrix(tracker));
            float[] center = this.getCenter();
            float[] centerOld = historyOld.getCenter();
            // Current minus baseline; e.g. fingers 100 apart at reset and 150 now give a span
            // difference of 50.
            float radius = historyOld.getSpan() - this.getSpan();
            float angle = historyOld.getAngle(matrix) - this.getAngle(matrix);
            this.matrix.mapPoints(centerOld);
            this.matrix.mapPoints(center);
            this.matrix.mapRadius(radius);
            // Current span, span difference and scale; e.g. 150 over 100 gives 1.5, and getSpan's
            // floor of 1 keeps the ratio finite.
            float[] values = {historyOld.getSpan(), radius, (historyOld.getSpan() / this.getSpan())};
            if (!this.singlePointer) {
                if (TouchTracker.isNested(tracker)) {
                    values = TouchTracker.smooth(values, doubleSmoothed);
                    doubleSmoothed = values;
                } else {
                    values = TouchTracker.smooth(values, singleSmoothed);
                    singleSmoothed = values;
                }
            }
            // NaN with a single row; otherwise the raw first pointer in single-pointer mode, else
            // the second pointer.
            float oldX = Float.NaN;
            float oldY = Float.NaN;
            if (historyOld.pointHistory.length > 1) {
                oldX = historyOld.singlePointer ? historyOld.pointHistory[0][0] : historyOld.pointHistory[1][0];
            }
            if (historyOld.pointHistory.length > 1) {
                oldY = historyOld.singlePointer ? historyOld.pointHistory[0][1] : historyOld.pointHistory[1][1];
            }
            // centerX receives the current span, distanceDiff the span difference, currentX/Y the
            // current center and startX/Y the baseline center.
            return TransformDiff.obtain(
                    values[0], values[1], angle, centerOld[0] - center[0],
                    centerOld[1] - center[1], values[2], centerOld[0],
                    centerOld[1], center[0], center[1], oldX, oldY);
        }

        public void recordPoints(@NonNull TouchTracker tracker) {
            if (this.previous != null) {
                this.previous.recordPoints(tracker);
            }
            this.singlePointer = tracker.hasPoint();
            // Two rows in single-pointer mode, else one per pointer; rows are filled from raw
            // coordinates up to the smaller count, then in single-pointer mode row 1 is replaced
            // by the mapped point.
            this.pointHistory = new float[this.singlePointer ? 2 : tracker.getPointerCount()][];
            int min = Math.min(tracker.getPointerCount(), this.pointHistory.length);
            for (int i = 0; i < min; i++) {
                if (this.pointHistory[i] == null) {
                    this.pointHistory[i] = new float[2];
                }
                this.pointHistory[i][0] = TouchTracker.getEvent(tracker).getX(i);
                this.pointHistory[i][1] = TouchTracker.getEvent(tracker).getY(i);
            }
            if (this.singlePointer) {
                float[] point = new float[]{TouchTracker.getPoint(tracker)[0], TouchTracker.getPoint(tracker)[1]};
                this.pointHistory[1] = point;
            }
        }

        public int getPointerCount() {
            return this.singlePointer ? 1 : this.pointHistory.length;
        }

        public float getSpan() {
            // Distance between the two rows, at least 1, e.g. (0,0) and (3,4) give 5; any other
            // row count gives 1.
            if (this.pointHistory.length == 2) {
                float[] points1 = this.pointHistory[0];
                float[] points2 = this.pointHistory[1];
                return Math.max((float) Math.sqrt((points1[0] - points2[0]) * (points1[0] - points2[0]) + (points1[1] - points2[1]) * (points1[1] - points2[1])), 1);
            }
            return 1;
        }

        public float[] getCenter() {
            // Mapped point in single-pointer mode, midpoint for two rows, else the first row, so
            // extra pointers are ignored.
            if (this.singlePointer) {
                return new float[]{this.pointHistory[1][0], this.pointHistory[1][1]};
            }
            if (this.pointHistory.length == 2) {
                return new float[]{0.5f * (this.pointHistory[0][0] + this.pointHistory[1][0]), 0.5f * (this.pointHistory[0][1] + this.pointHistory[1][1])};
            }
            return new float[]{this.pointHistory[0][0], this.pointHistory[0][1]};
        }

        public float getAngle(Matrix matrix) {
            float result = 0.0f;
            // Only two rows give an angle: the mapped points' atan2 of first minus second in
            // degrees, shifted into 0 to 360; e.g. (0,0) and (1,1) give -135, stored as 225.
            if (this.pointHistory.length == 2) {
                float[] values = new float[]{this.pointHistory[0][0], this.pointHistory[0][1], this.pointHistory[1][0], this.pointHistory[1][1]};
                matrix.mapPoints(values);
                result = (float) Math.toDegrees(Math.atan2((values[1] - values[3]), (values[0] - values[2])));
                if (result < 0.0f) {
                    result = 360.0f + result;
                }
            }
            return result;
        }
    }

    /**
     * Pooled result of one computeDiff; callers read its fields and then recycle it.
     */
    public static class TransformDiff implements Poolable {
        public static final TransformDiff[] POOL = new TransformDiff[20];
        public float distanceDiff;
        public float angleDiff;
        public float xDiff;
        public float yDiff;
        public float scale;
        public float centerX;
        public float currentX;
        public float currentY;
        public float startX;
        public float startY;
        public float prevX;
        public float prevY;
        public volatile boolean recycled = false;
        public Poolable listener = null;

        public TransformDiff() {
        }

        public static void applyTo(TransformDiff diff, float[] point) {
            diff.getCurrentPoint(point);
        }

        public static TransformDiff obtain(float centerX, float distanceDiff, float angleDiff, float xDiff, float yDiff, float scale, float currentX, float currentY, float startX, float startY, float prevX, float prevY) {
            return obtainFromPool(centerX, distanceDiff, angleDiff, xDiff, yDiff, scale, currentX, currentY, startX, startY, prevX, prevY);
        }

        public static TransformDiff obtainFromPool(float centerX, float distanceDiff, float angleDiff, float xDiff, float yDiff, float scale, float currentX, float currentY, float startX, float startY, float prevX, float prevY) {
            // Each filled slot met is emptied; the first recycled diff is reused, otherwise a new
            // one is built outside the lock.
            synchronized (POOL) {
                for (int i = 0; i < POOL.length; i++) {
                    TransformDiff diff = POOL[i];
                    if (diff != null) {
                        POOL[i] = null;
                        if (diff.recycled) {
                            diff.recycled = false;
                            diff.init(centerX, distanceDiff, angleDiff, xDiff, yDiff, scale, currentX, currentY, startX, startY, prevX, prevY);
                            return diff;
                        }
                    }
                }
            }
            TransformDiff diff = new TransformDiff();
            diff.init(centerX, distanceDiff, angleDiff, xDiff, yDiff, scale, currentX, currentY, startX, startY, prevX, prevY);
            return diff;
        }

        @Override
        public Poolable getNextPooled() {
            return this.listener;
        }

        @Override
        public void setNextPooled(Poolable poolable) {
            this.listener = poolable;
        }

        @Override
        public String toString() {
            return "TransformDiff{isRecycled=" + this.recycled + ", distanceDiff=" + this.distanceDiff + ", angleDiff=" + this.angleDiff + ", xDiff=" + this.xDiff + ", yDiff=" + this.yDiff + ", scale=" + this.scale + ", currentX=" + this.currentX + ", currentY=" + this.currentY + ", startX=" + this.startX + ", startY=" + this.startY + '}';
        }

        public final void getCurrentPoint(float[] point) {
            point[0] = this.currentX;
            point[1] = this.currentY;
        }

        public final TransformDiff init(float centerX, float distanceDiff, float angleDiff, float xDiff, float yDiff, float scale, float currentX, float currentY, float startX, float startY, float prevX, float prevY) {
            this.centerX = centerX;
            this.distanceDiff = distanceDiff;
            this.angleDiff = angleDiff;
            this.xDiff = xDiff;
            this.yDiff = yDiff;
            this.scale = scale;
            this.currentX = currentX;
            this.currentY = currentY;
            this.startX = startX;
            this.startY = startY;
            this.prevX = prevX;
            this.prevY = prevY;
            return this;
        }

        @Override
        public void recycle() {
            // The flag stops a diff being pooled twice; with all twenty slots taken it is simply
            // not kept.
            if (!recycled) {
                recycled = true;
                synchronized (POOL) {
                    for (int i = 0; i < POOL.length; i++) {
                        if (POOL[i] == null) {
                            POOL[i] = this;
                            return;
                        }
                    }
                }
            }
        }

        @Override
        public void onReleased() {

        }
    }
}
