/*
 * Names the two editor products and ties each one to the licence state and to the editor that owns
 * a context. Branding follows LicenseState.hasWatermark, so it stays on unless the product holds a
 * signed licence that passed. A context's product comes from the StateHandler found in it, and a
 * context without one yields null instead of the exception.
 */
package ly.img.android;

import android.content.Context;

import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * The two editor products that share this code: the photo editor and the video editor. The
 * product decides which source a load accepts and which tools the main menu offers.
 */
public enum IMGLYProduct {
    PESDK,
    VESDK;

    /**
     * @return whether the editor shows the product's branding in its preview: as long as the
     * product has no signed licence, as with the watermark
     */
    public boolean hasBranding() {
        // Reads the cached licence result, so the first call may read and check the licence
        // itself.
        return LicenseState.getInstance().hasWatermark(this);
    }

    /**
     * Returns the product of the editor that the given context belongs to.
     *
     * @param context a context inside an editor activity, or any other context
     * @return the editor's product, or null when the context is not part of an editor
     */
    @Nullable
    public static IMGLYProduct getProductOfContext(Context context) {
        try {
            // findInViewContext throws for a context without a StateHandler; that exception
            // becomes null.
            return StateHandler.findInViewContext(context).getProduct();
        } catch (StateHandler.StateHandlerNotFoundException e) {
            return null;
        }
    }
}
