/*
 * Links a FrameToolPanel to the TransformSettings aspect event. It declares no primary events and
 * that event as secondary, and passes the panel the current TransformSettings both when the panel
 * is added while the event is active and from R.
 */
package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_TransformSettings_ASPECT;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.ui.panels.FrameToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Listener handler of {@link FrameToolPanel}: the list of frames follows the crop aspect, on the
 * main thread.
 */
public class FrameToolEventAccessor extends ListenerHandler
        implements $EventCall_TransformSettings_ASPECT.MainThread<FrameToolPanel> {

    public static final String[] EVENTS = {"TransformSettings.ASPECT"};
    public static final String[] NO_EVENTS = new String[0];

    @Override
    public String[] getPrimaryEvents() {
        return NO_EVENTS;
    }

    @Override
    public String[] getSecondaryEvents() {
        return EVENTS;
    }

    @Override
    public synchronized void add(Object listener) {
        final FrameToolPanel panel = (FrameToolPanel) listener;
        super.add(panel);
        // A panel added while the event is already active gets the current settings at once,
        // posted to the main thread rather than set inline.
        if (activeEvents.contains(EVENTS[0])) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    panel.setTransform(getStateModel(TransformSettings.class));
                }
            });
        }
    }

    @Override
    public void R(FrameToolPanel panel) {
        panel.setTransform(getStateModel(TransformSettings.class));
    }
}
