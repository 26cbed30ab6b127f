/*
 * Base for editor layers that draw interface over the preview. Activation sets isEnabled, copies
 * the view rect and the settings transformation out of the show state, requests an overlay redraw
 * and shows the layer. Every motion event repeats the refresh. Touches reach the layer only while
 * it is enabled and the subclass claims the click.
 */
package com.renratro.android.obfuscated;

import android.graphics.Rect;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.layer.base.LayerBase;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * A layer that draws user interface over the preview while it is enabled (its layer is selected).
 * It keeps the stage and the transformation from image pixels to the screen as the show state
 * reports them.
 */
public abstract class UILayerBase extends LayerBase {

    public final float uiDensity;
    /**
     * The visible area of the preview.
     */
    public final Rect stage = new Rect();
    /**
     * From image pixels to the screen: the transform settings followed by the canvas transformation.
     */
    public final TransformMatrix transformation = TransformMatrix.permanent();
    /**
     * Set only by onActivated and onDeactivated here; handlesTouch and isEnabled() read it.
     */
    public boolean isEnabled = false;

    public UILayerBase(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        uiDensity = getDensity();
    }

    /**
     * @return true if the layer draws content of the image, false if it only draws user interface
     */
    public abstract boolean providesContent();

    /**
     * @return true if a click of the tracker is taken by this layer
     */
    public abstract boolean isClickConsumed(@NonNull TouchTracker tracker);

    /**
     * Takes the rect of the image in image pixels.
     */
    public abstract void setImageRect(@NonNull Rect rect);

    @NonNull
    public EditorShowState getShowState() {
        return getEditorShowState();
    }

    /**
     * Reads the stage and the transformation from the show state and redraws the user interface.
     */
    public void handleShowState(@NonNull EditorShowState showState) {
        // Stage and matrix are updated before invalidateUi, so the redraw sees both.
        stage.set(showState.getViewRect());
        TransformMatrix settingsTransformation = showState.getSettingsTransformation();
        transformation.set(settingsTransformation);
        // set copied the values, so giving the matrix back leaves transformation intact; a
        // permanent one is unaffected, since recycle ignores it.
        settingsTransformation.recycle();
        invalidateUi();
    }

    /**
     * Asks the preview to draw the user interface again.
     */
    public void invalidateUi() {
        getShowState().fireUiOverlayInvalid();
    }

    @MainThread
    @Override
    public void onActivated() {
        isEnabled = true;
        // Refreshed before the layer is shown, so its first draw uses the current stage and
        // transformation.
        handleShowState(getShowState());
        setVisible(true);
    }

    @MainThread
    @Override
    public void onDeactivated() {
        isEnabled = false;
        // Stage and transformation are kept; the next activation reads them again.
        setVisible(false);
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public boolean handlesTouch(@NonNull TouchTracker touchTracker) {
        // A disabled layer never takes a touch, whatever isClickConsumed answers.
        return isEnabled && isClickConsumed(touchTracker);
    }

    @Override
    public void onImageRectChanged(@NonNull Rect rect) {
        setImageRect(rect);
    }

    /**
     * Keeps the transformation current while a gesture changes the canvas.
     */
    @MainThread
    @Override
    public void onMotionEvent(@NonNull TouchTracker touchTracker) {
        handleShowState(getShowState());
    }
}
