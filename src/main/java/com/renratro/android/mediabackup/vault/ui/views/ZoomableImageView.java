/*
 * Draws the image through a matrix built from two parts: fitMatrix fits the drawable into the
 * view, and zoomMatrix gathers pinch, double-tap and drag steps in view pixels. applyMatrix joins
 * the two into drawMatrix, pulls the result back onto the view's edges and sets it, so every
 * change to either part must end in applyMatrix. scale tracks the zoom held in zoomMatrix and
 * decides whether the view keeps a swipe or lets its parent have it.
 */
package com.renratro.android.mediabackup.vault.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.renratro.android.obfuscated.SingleTapListener;

/**
 * An image view the user can zoom by pinching or double tapping, and move around while zoomed.
 * Unzoomed, the image fits the view and swipes go to the parent, such as a pager; zoomed, the view
 * keeps the swipes to move the image, and a double tap shows the whole image again.
 */
public class ZoomableImageView extends AppCompatImageView {

    /**
     * Cap on scale: a pinch or double tap never zooms past four times the fitted size.
     */
    public static final float MAX_SCALE = 4f;
    public static final float DOUBLE_TAP_SCALE = 2.5f;

    /**
     * The zoom on top of the fit: 1 shows the whole image.
     */
    public float scale = 1f;
    public final Matrix fitMatrix = new Matrix();
    public final Matrix zoomMatrix = new Matrix();
    public final Matrix drawMatrix = new Matrix();
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;
    public SingleTapListener singleTapListener;

    public ZoomableImageView(@NonNull Context context) {
        this(context, null);
    }

    public ZoomableImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomableImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setScaleType(ScaleType.MATRIX);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                // Fires only once no second tap follows, so a double tap never also reports a
                // single tap; with no listener set, the tap is left unhandled.
                return singleTapListener != null && singleTapListener.onSingleTap(event);
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                if (isZoomed()) {
                    resetZoom();
                } else {
                    // From scale 1 this zooms to 2.5 about the tapped point, and zoomBy's clamp
                    // still caps it at 4.
                    zoomBy(DOUBLE_TAP_SCALE, event.getX(), event.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent first, MotionEvent current, float distanceX, float distanceY) {
                if (!isZoomed()) {
                    return false;
                }
                // The distances are the previous point minus the current one, so negating them
                // moves the image with the finger.
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    public void setSingleTapListener(@Nullable SingleTapListener singleTapListener) {
        this.singleTapListener = singleTapListener;
    }

    public boolean isZoomed() {
        // A pinch can leave the scale just above 1, such as 1.005. Below 1.01 it still counts as
        // unzoomed, so swipes go back to the parent.
        return scale > 1.01f;
    }

    /**
     * Shows the whole image again.
     */
    public void resetZoom() {
        scale = 1f;
        zoomMatrix.reset();
        applyMatrix();
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        // The zoom is kept, so a placeholder replaced by its full image stays as the user zoomed
        // it. The ImageView constructor may set an image before the matrices exist.
        if (fitMatrix != null) {
            updateFit();
        }
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        updateFit();
    }

    /**
     * Scales the image to fit the view, centred, as FIT_CENTER would.
     */
    public final void updateFit() {
        Drawable drawable = getDrawable();
        fitMatrix.reset();
        // A drawable without an intrinsic size, or a view not yet laid out, leaves fitMatrix as
        // the identity; onSizeChanged builds the fit once the sizes are known.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF target = new RectF(0, 0, getWidth(), getHeight());
            fitMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    public final void zoomBy(float factor, float focusX, float focusY) {
        // The new scale is clamped to 1..4 and the factor is recomputed from it, so scale and
        // zoomMatrix stay in step. At scale 3, a pinch of 2 gives 6, which is clamped to 4, and
        // the matrix is scaled by 4/3.
        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        factor = newScale / scale;
        scale = newScale;
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /**
     * Draws with the fit and the zoom, keeping the image over the view: an image smaller than the
     * view is centred, a larger one cannot be moved past its edges.
     */
    public final void applyMatrix() {
        drawMatrix.set(fitMatrix);
        // The fit is applied first and the zoom second, so zoom steps and drags work in view
        // pixels.
        drawMatrix.postConcat(zoomMatrix);

        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(bounds);
            float dx = correction(bounds.left, bounds.right, getWidth());
            float dy = correction(bounds.top, bounds.bottom, getHeight());
            if (dx != 0 || dy != 0) {
                // The correction goes into zoomMatrix too, so the next drag or zoom starts from
                // the corrected place.
                zoomMatrix.postTranslate(dx, dy);
                drawMatrix.postTranslate(dx, dy);
            }
        }
        setImageMatrix(drawMatrix);
    }

    /**
     * Returns the shift along one axis that puts the mapped image back over the view. With a view
     * of 1000, an image spanning 100 to 700 shifts by 100 and is centred at 200..800. One spanning
     * 50 to 2550 shifts by -50, and one spanning -800 to 900 shifts by 100. One spanning -100 to
     * 1200 needs no shift.
     */
    public static float correction(float start, float end, float viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed the parent must not take the swipe for paging.
        if (getParent() != null) {
            // Two fingers also keep the parent out, so a pinch started at scale 1 is not taken as
            // a page swipe.
            getParent().requestDisallowInterceptTouchEvent(isZoomed() || event.getPointerCount() > 1);
        }
        return true;
    }
}
