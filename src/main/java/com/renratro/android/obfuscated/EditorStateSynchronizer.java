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
import ly.img.android.pesdk.utils.ThreadUtils;

@Deprecated
public class EditorStateSynchronizer extends ListenerHandler
        implements $EventCall_EditorShowState_UI_OVERLAY_INVALID.MainThread<EditorLayerView>,
        $EventCall_EditorShowState_TRANSFORMATION.MainThread<EditorLayerView>,
        $EventCall_EditorShowState_STAGE_OVERLAP.MainThread<EditorLayerView>,
        $EventCall_EditorShowState_TRANSFORMATION.Synchrony<EditorLayerView>,
        $EventCall_LayerListSettings_LAYER_LIST.Synchrony<EditorLayerView>,
        $EventCall_LayerListSettings_PREVIEW_DIRTY.Synchrony<EditorLayerView>,
        $EventCall_EditorShowState_RESUME.Synchrony<EditorLayerView>,
        $EventCall_LayerListSettings_BACKGROUND_COLOR.Synchrony<EditorLayerView>,
        $EventCall_EditorShowState_PREVIEW_DIRTY.Synchrony<EditorLayerView>,
        $EventCall_EditorShowState_PAUSE.Synchrony<EditorLayerView>,
        $EventCall_TransformSettings_CROP_RECT_TRANSLATE.Synchrony<EditorLayerView> {

    public static final String[] synchronyEventNames = new String[]{"EditorShowState.TRANSFORMATION", "LayerListSettings.LAYER_LIST", "LayerListSettings.PREVIEW_DIRTY", "EditorShowState.RESUME", "LayerListSettings.BACKGROUND_COLOR", "EditorShowState.PREVIEW_DIRTY", "EditorShowState.PAUSE", "TransformSettings.CROP_RECT_TRANSLATE"};
    public static final String[] mainThreadEventNames = new String[]{"EditorShowState.UI_OVERLAY_INVALID", "EditorShowState.TRANSFORMATION", "EditorShowState.STAGE_OVERLAP"};

    public EditorStateSynchronizer() {
    }

    // Replays the events that have already been fired to a newly added target.
    @Override
    public synchronized void add(Object lifecyle) {
        final EditorLayerView target = (EditorLayerView) lifecyle;
        super.add(target);
        if(this.activeEvents.contains("EditorShowState.UI_OVERLAY_INVALID")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    target.invalidate();
                }
            });
        }

        if(this.activeEvents.contains("LayerListSettings.BACKGROUND_COLOR")) {
            target.onBackgroundColorChanged(this.getStateModel(LayerListSettings.class));
        }

        if(this.activeEvents.contains("EditorShowState.TRANSFORMATION")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public final void run() {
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

    @Override
    public void G(EditorLayerView source) {
        source.onResume();
    }

    @Override
    public void u0(EditorLayerView source) {
        source.onStageOverlapChanged();
    }

    @Override
    public void b0(EditorLayerView lifecycle) {
        lifecycle.requestRender();
    }

    @Override
    public void H0(EditorLayerView source) {
        source.onTransformationChanged(this.getStateModel(EditorShowState.class));
    }

    @Override
    public void v0(EditorLayerView source) {
        source.invalidate();
    }

    @Override
    public void j0(EditorLayerView source) {
        source.onBackgroundColorChanged(this.getStateModel(LayerListSettings.class));
    }

    @Override
    public void u(EditorLayerView source) {
        source.onLayerListChanged();
        source.requestRender();
    }

    @Override
    public void m(EditorLayerView source) {
        source.requestRender();
    }

    @Override
    public void L0(EditorLayerView source) {
        source.requestRender();
    }

    @Override
    public void r(EditorLayerView lifecycle) {
        lifecycle.requestRender();
    }

    @Override
    public void a(EditorLayerView source) {
        source.onPause();
    }
}
