/*
 * Routes the overlay intensity event to overlay view holders, handing each holder the current
 * OverlaySettings state model. A holder added while that event is active gets an immediate update
 * posted to the main thread, so it does not wait for the next change.
 */
package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_OverlaySettings_INTENSITY;
import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.ui.viewholder.OverlayViewHolder;
import ly.img.android.pesdk.utils.ThreadUtils;

@Deprecated
public class OverlayIntensityHandler extends ListenerHandler implements $EventCall_OverlaySettings_INTENSITY.MainThread<OverlayViewHolder> {
    public static final String[] EMPTY_KEYS = new String[0];
    public static final String[] INTENSITY_KEYS = {"OverlaySettings.INTENSITY"};

    @Override
    public String[] getSecondaryEvents() {
        return EMPTY_KEYS;
    }

    @Override
    public String[] getPrimaryEvents() {
        return INTENSITY_KEYS;
    }

    @Override
    public synchronized void add(final Object object) {
        // Any object that is not an OverlayViewHolder fails this cast with ClassCastException
        // before it is registered.
        final OverlayViewHolder holder = (OverlayViewHolder) object;
        super.add(holder);

        if (this.activeEvents.contains("OverlaySettings.INTENSITY")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    holder.onValueChanged(OverlayIntensityHandler.this.getStateModel(OverlaySettings.class));
                }
            });
        }
    }

    @Override
    public void y0(OverlayViewHolder overlayViewHolder) {
        // Delivers the same OverlaySettings update that add posts, but calls the holder directly
        // on the current thread.
        overlayViewHolder.onValueChanged(getStateModel(OverlaySettings.class));
    }
}
