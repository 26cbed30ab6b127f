/*
 * Sets the contract between the layer list and each layer. Lifecycle and selection changes come in
 * pairs, attach with detach and activate with deactivate. Geometry is pushed to the layer as the
 * stage and the image change. A touch reaches onMotionEvent only after handlesTouch has accepted
 * it.
 */
package com.renratro.android.obfuscated;

import android.graphics.Rect;

import androidx.annotation.NonNull;

/**
 * What the editor shows for one layer of the layer list: it is attached while its layer is in the
 * list, activated while its layer is selected, and gets the stage size, the image rect and the
 * touches.
 */
public interface Layer {

    /**
     * @return true if the layer took the attachment
     */
    boolean onAttached();

    void onActivated();

    void onDeactivated();

    /**
     * @return true if the layer took the detachment
     */
    boolean onDetached();

    /**
     * @return true if the layer wants the touch that the tracker reports
     */
    boolean handlesTouch(@NonNull TouchTracker touchTracker);

    void onImageRectChanged(@NonNull Rect rect);

    void onMotionEvent(@NonNull TouchTracker touchTracker);

    void onSizeChanged(int surfaceWidth, int surfaceHeight);

    boolean isEnabled();

    /**
     * @return true if the layer is only shown in the editor and is left out of the exported image
     */
    default boolean isPreviewOnly() {
        return false;
    }
}
