/*
 * Lets the user place the colour pipette by touch and draws its ring. Touches are mapped from view
 * coordinates into image coordinates through the inverse of the layer's transformation and stored
 * in the ColorPipetteState. Drawing maps the stored position back through the same transformation,
 * so the ring follows the image when it is zoomed or moved. setImageRect must have given a
 * non-empty rect before onActivated for the pipette to start centred.
 */
package com.renratro.android.obfuscated;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.state.ColorPipetteState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * The layer of {@link ColorPipetteState}: while the pipette is active, a touch on the image moves
 * the pipette there (in image pixels), and the layer draws a ring in the picked colour around it.
 * Reading the pixels under the pipette is the renderer's part, which hands them to
 * {@link ColorPipetteState#setPixels(int[], int, int)}.
 */
public class ColorLayer extends UILayerBase {

    private static final float RING_RADIUS_IN_DP = 24f;

    private final ColorPipetteState pipetteState;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect imageRect = new Rect();

    public ColorLayer(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        pipetteState = stateHandler.getStateModel(ColorPipetteState.class);
        ringPaint.setStyle(Paint.Style.STROKE);
        // Stroke and radius scale with uiDensity: at a density of 2 the ring is 48 px in radius
        // and 12 px wide.
        ringPaint.setStrokeWidth(6 * uiDensity);
    }

    @Override
    public boolean providesContent() {
        return false;
    }

    @Override
    public boolean isClickConsumed(@NonNull TouchTracker tracker) {
        // Every click is claimed by this layer, so while the pipette is active a tap is not passed
        // on as a click.
        return true;
    }

    @Override
    public void setImageRect(@NonNull Rect rect) {
        imageRect.set(rect);
    }

    @Override
    public void onActivated() {
        super.onActivated();
        // A pipette without a position starts in the middle of the image.
        if (!pipetteState.hasPosition() && !imageRect.isEmpty()) {
            pipetteState.setPosition(imageRect.exactCenterX(), imageRect.exactCenterY());
        }
    }

    @Override
    public void onMotionEvent(@NonNull TouchTracker touchTracker) {
        super.onMotionEvent(touchTracker);
        // Only the first pointer counts; further fingers do not move the pipette.
        float[] point = new float[]{touchTracker.motionEvent.getX(0), touchTracker.motionEvent.getY(0)};
        TransformMatrix toImage = TransformMatrix.obtain();
        transformation.invert(toImage);
        toImage.mapPoints(point);
        // The matrix comes from a pool through obtain and goes back with recycle once the point is
        // mapped.
        toImage.recycle();
        pipetteState.setPosition(point[0], point[1]);
        invalidateUi();
    }

    @Override
    public void onDrawUI(@NonNull Canvas canvas) {
        if (!isEnabled || !pipetteState.hasPosition()) {
            return;
        }
        float[] point = new float[]{pipetteState.getPositionX(), pipetteState.getPositionY()};
        transformation.mapPoints(point);
        ringPaint.setColor(pipetteState.getSmoothColor());
        canvas.drawCircle(point[0], point[1], RING_RADIUS_IN_DP * uiDensity, ringPaint);
    }
}
