/*
 * Forwards editor state events to EditorPreview targets, turning each one into a call such as
 * requestRender, invalidate, onTransformationChanged, onPause or onResume. getPrimaryEvents
 * returns the names of the Synchrony events and getSecondaryEvents returns those of the MainThread
 * events. When a target is added after events have already fired, add replays the matching calls
 * from activeEvents so the new target catches up with the current state. The class is marked
 * deprecated.
 */
package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_EditorShowState_PAUSE;
import ly.img.android.events.$EventCall_EditorShowState_PREVIEW_DIRTY;
import ly.img.android.events.$EventCall_EditorShowState_RESUME;
import ly.img.android.events.$EventCall_EditorShowState_STAGE_OVERLAP;
import ly.img.android.events.$EventCall_EditorShowState_TRANSFORMATION;
import ly.img.android.events.$EventCall_EditorShowState_UI_OVERLAY_INVALID;
import ly.img.android.events.$EventCall_LayerListSettings_BACKGROUND_COLOR;
import ly.img.android.events.$EventCall_LayerListSettings_LAYER_LIST;
import ly.img.android.events.$EventCall_LayerListSettings_PREVIEW_DIRTY;
import ly.img.android.events.$EventCall_TransformSettings_CROP_RECT_TRANSLATE;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.views.EditorPreview;
import ly.img.android.pesdk.utils.ThreadUtils;

@Deprecated
public class EditorStateSynchronizer extends ListenerHandler
        implements $EventCall_EditorShowState_UI_OVERLAY_INVALID.MainThread<EditorPreview>,
        $EventCall_EditorShowState_TRANSFORMATION.MainThread<EditorPreview>,
        $EventCall_EditorShowState_STAGE_OVERLAP.MainThread<EditorPreview>,
        $EventCall_EditorShowState_TRANSFORMATION.Synchrony<EditorPreview>,
        $EventCall_LayerListSettings_LAYER_LIST.Synchrony<EditorPreview>,
        $EventCall_LayerListSettings_PREVIEW_DIRTY.Synchrony<EditorPreview>,
        $EventCall_EditorShowState_RESUME.Synchrony<EditorPreview>,
        $EventCall_LayerListSettings_BACKGROUND_COLOR.Synchrony<EditorPreview>,
        $EventCall_EditorShowState_PREVIEW_DIRTY.Synchrony<EditorPreview>,
        $EventCall_EditorShowState_PAUSE.Synchrony<EditorPreview>,
        $EventCall_TransformSettings_CROP_RECT_TRANSLATE.Synchrony<EditorPreview> {

    /**
     * Returned by getPrimaryEvents, with one name per Synchrony interface implemented;
     * EditorShowState.TRANSFORMATION also appears in mainThreadEventNames, so it is in both lists.
     */
    public static final String[] synchronyEventNames = new String[]{"EditorShowState.TRANSFORMATION", "LayerListSettings.LAYER_LIST", "LayerListSettings.PREVIEW_DIRTY", "EditorShowState.RESUME", "LayerListSettings.BACKGROUND_COLOR", "EditorShowState.PREVIEW_DIRTY", "EditorShowState.PAUSE", "TransformSettings.CROP_RECT_TRANSLATE"};
    /**
     * Returned by getSecondaryEvents, with one name per MainThread interface implemented.
     */
    public static final String[] mainThreadEventNames = new String[]{"EditorShowState.UI_OVERLAY_INVALID", "EditorShowState.TRANSFORMATION", "EditorShowState.STAGE_OVERLAP"};

    public EditorStateSynchronizer() {
    }

    // Replays the events that have already been fired to a newly added target.
    @Override
    public synchronized void add(Object lifecyle) {
        // The cast throws ClassCastException for anything other than an EditorPreview; target is
        // final so the anonymous runnables below can capture it.
        final EditorPreview target = (EditorPreview) lifecyle;
        super.add(target);
        if(this.activeEvents.contains("EditorShowState.UI_OVERLAY_INVALID")) {
            // This replay is posted to the main thread instead of running on the caller's thread,
            // and so are the TRANSFORMATION and STAGE_OVERLAP replays below.
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    target.invalidate();
                }
            });
        }

        // The background color and layer list replays run directly on the thread that calls add.
        if(this.activeEvents.contains("LayerListSettings.BACKGROUND_COLOR")) {
            target.onBackgroundColorChanged(this.getStateModel(LayerListSettings.class));
        }

        if(this.activeEvents.contains("EditorShowState.TRANSFORMATION")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public final void run() {
                    // EditorStateSynchronizer.this is needed because a plain this here refers to
                    // the anonymous runnable; the state model is fetched when the runnable runs,
                    // not when it is posted.
                    target.onTransformationChanged(EditorStateSynchronizer.this.getStateModel(EditorShowState.class));
                }
            });
        }

        if(this.activeEvents.contains("LayerListSettings.LAYER_LIST")) {
            target.onLayerListChanged();
        }

        if(this.activeEvents.contains("EditorShowState.STAGE_OVERLAP")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    target.onStageOverlapChanged();
                }
            });
        }

        // One check covers all five render-causing events, so with both TRANSFORMATION and
        // LAYER_LIST active the target gets a single requestRender, not two. PAUSE and RESUME are
        // not replayed.
        if(this.activeEvents.contains("EditorShowState.TRANSFORMATION") || this.activeEvents.contains("EditorShowState.PREVIEW_DIRTY") || this.activeEvents.contains("LayerListSettings.LAYER_LIST") || this.activeEvents.contains("LayerListSettings.PREVIEW_DIRTY") || this.activeEvents.contains("TransformSettings.CROP_RECT_TRANSLATE")) {
            target.requestRender();
        }

    }

    @Override
    public String[] getPrimaryEvents() {
        return synchronyEventNames;
    }

    @Override
    public String[] getSecondaryEvents() {
        return mainThreadEventNames;
    }

    /**
     * Pause and resume are forwarded as onResume here and onPause in a, and add never replays
     * either of them.
     */
    @Override
    public void G(EditorPreview source) {
        source.onResume();
    }

    @Override
    public void u0(EditorPreview source) {
        source.onStageOverlapChanged();
    }

    @Override
    public void b0(EditorPreview lifecycle) {
        lifecycle.requestRender();
    }

    @Override
    public void H0(EditorPreview source) {
        // Passes in the current EditorShowState, which the target reads its transformation from.
        source.onTransformationChanged(this.getStateModel(EditorShowState.class));
    }

    @Override
    public void v0(EditorPreview source) {
        source.invalidate();
    }

    @Override
    public void j0(EditorPreview source) {
        source.onBackgroundColorChanged(this.getStateModel(LayerListSettings.class));
    }

    /**
     * This handler both notifies the target and requests a render, which matches what add replays
     * when LAYER_LIST is active.
     */
    @Override
    public void u(EditorPreview source) {
        source.onLayerListChanged();
        source.requestRender();
    }

    /**
     * Like b0, L0 and r, this handler only requests a render.
     */
    @Override
    public void m(EditorPreview source) {
        source.requestRender();
    }

    @Override
    public void L0(EditorPreview source) {
        source.requestRender();
    }

    @Override
    public void r(EditorPreview lifecycle) {
        lifecycle.requestRender();
    }

    @Override
    public void a(EditorPreview source) {
        source.onPause();
    }
}
