/*
 * Keeps ProgressView widgets in step with the editor's export progress. It subscribes to the three
 * export events. When a view is added while one of them is already active, it posts an immediate
 * update to the main thread so the late view shows the current state. The event callbacks then
 * refresh visibility or progress from the shared ProgressState model.
 */
package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_ProgressState_EXPORT_FINISH;
import ly.img.android.events.$EventCall_ProgressState_EXPORT_PROGRESS;
import ly.img.android.events.$EventCall_ProgressState_EXPORT_START;
import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.ui.widgets.ProgressView;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Connects the editor export events with the ProgressView.
 */
@Deprecated
public class ProgressViewListener
        extends ListenerHandler
        implements $EventCall_ProgressState_EXPORT_START.MainThread<ProgressView>,
        $EventCall_ProgressState_EXPORT_PROGRESS.MainThread<ProgressView>,
        $EventCall_ProgressState_EXPORT_FINISH.MainThread<ProgressView> {

    /**
     * A single shared empty array, so getSecondaryEvents allocates nothing per call.
     */
    public static final String[] NO_EVENTS = new String[0];
    public static final String[] SUBSCRIBED_EVENTS = {
            "ProgressState.EXPORT_START",
            "ProgressState.EXPORT_PROGRESS",
            "ProgressState.EXPORT_FINISH"
    };

    /**
     * @return empty array
     */
    @Override
    public String[] getSecondaryEvents() {
        return NO_EVENTS;
    }

    @Override
    public synchronized void add(Object object) {
        // Anything other than a ProgressView fails here with ClassCastException.
        final ProgressView progressView = (ProgressView) object;
        super.add(progressView);

        // activeEvents is inherited state. A start or finish refreshes visibility and progress
        // refreshes the bar, so both updates may be posted for one view.
        if (activeEvents.contains("ProgressState.EXPORT_START") || activeEvents.contains("ProgressState.EXPORT_FINISH")) {
            // update the progress view when it is added...
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    progressView.updateVisibility(ProgressViewListener.this.getStateModel(ProgressState.class));
                }
            });
        }
        if (activeEvents.contains("ProgressState.EXPORT_PROGRESS")) {
            // update the progress view when it is added...
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    progressView.updateProgress(ProgressViewListener.this.getStateModel(ProgressState.class));
                }
            });
        }
    }

    /**
     * @return the export events this listener handles
     */
    @Override
    public String[] getPrimaryEvents() {
        return SUBSCRIBED_EVENTS;
    }

    /**
     * Each callback reads ProgressState afresh from the state model rather than relying on any
     * event payload.
     */
    @Override
    public void D(ProgressView progressView) {
        progressView.updateVisibility(getStateModel(ProgressState.class));
    }

    @Override
    public void F(ProgressView progressView) {
        progressView.updateVisibility(getStateModel(ProgressState.class));
    }

    @Override
    public void M0(ProgressView progressView) {
        progressView.updateProgress(getStateModel(ProgressState.class));
    }

}
