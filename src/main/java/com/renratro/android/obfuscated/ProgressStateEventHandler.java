/*
 * Keeps EditorRootView instances in step with export progress. It declares the export start and
 * finish events as primary events and no secondary ones. Each registered view gets the current
 * ProgressState once when added, if either export event is active. After that, each of the two
 * event callbacks pushes the current state again.
 */
package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_ProgressState_EXPORT_FINISH;
import ly.img.android.events.$EventCall_ProgressState_EXPORT_START;
import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.ui.widgets.EditorRootView;
import ly.img.android.pesdk.utils.ThreadUtils;

@Deprecated
public class ProgressStateEventHandler
        extends ListenerHandler
        implements $EventCall_ProgressState_EXPORT_START.MainThread<EditorRootView>,
        $EventCall_ProgressState_EXPORT_FINISH.MainThread<EditorRootView> {
    /**
     * Shared empty array, so getSecondaryEvents allocates nothing per call.
     */
    public static final String[] NO_EVENTS = new String[0];
    public static final String[] EVENT_NAMES =
            new String[] {
                    "ProgressState.EXPORT_START",
                    "ProgressState.EXPORT_FINISH"
            };

    @Override
    public String[] getPrimaryEvents() {
        return EVENT_NAMES;
    }

    @Override
    public String[] getSecondaryEvents() {
        return NO_EVENTS;
    }

    @Override
    synchronized public void add(Object o) {
        // Any object that is not an EditorRootView fails here with ClassCastException before it is
        // registered.
        final EditorRootView view = (EditorRootView) o;
        super.add(view);
        // Only set the initial state if one of the export events is in use
        if (this.activeEvents.contains("ProgressState.EXPORT_START") || this.activeEvents.contains("ProgressState.EXPORT_FINISH")) {
            // Set the current state once; later changes arrive through the export start and finish events.
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    view.updateExportState(ProgressStateEventHandler.this.getStateModel(ProgressState.class));
                }
            });
        }
    }

    /**
     * Both event callbacks do the same thing: re-read the ProgressState model and hand it to the
     * view.
     */
    @Override
    public void F(EditorRootView view) {
        view.updateExportState(getStateModel(ProgressState.class));
    }

    @Override
    public void D(EditorRootView view) {
        view.updateExportState(getStateModel(ProgressState.class));
    }
}
