/*
 * Routes two editor events to PaintGlLayer objects. TRANSFORMATION is delivered on the main thread
 * to H0, which passes the current EditorShowState to the layer. CANCELED_LAYER_EVENT is delivered
 * synchronously to r0, which cancels the layer's stroke. The two event-name arrays tell the base
 * handler which delivery mode each event uses.
 */
package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_EditorShowState_CANCELED_LAYER_EVENT;
import ly.img.android.events.$EventCall_EditorShowState_TRANSFORMATION;
import ly.img.android.pesdk.backend.layer.PaintGlLayer;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Event handler for paint layers: canceled layer events are delivered synchronously, transformation events on the
 * main thread.
 */
@Deprecated
public class PaintLayerEventHandler extends ListenerHandler implements
        $EventCall_EditorShowState_TRANSFORMATION.MainThread<PaintGlLayer>,
        $EventCall_EditorShowState_CANCELED_LAYER_EVENT.Synchrony<PaintGlLayer> {

  public static final String[] synchronyEvents = {"EditorShowState.CANCELED_LAYER_EVENT"};
  public static final String[] mainThreadEvents = {"EditorShowState.TRANSFORMATION"};

  @Override
  public String[] getPrimaryEvents() {
    return synchronyEvents;
  }

  @Override
  public String[] getSecondaryEvents() {
    return mainThreadEvents;
  }

  @Override
  public synchronized void add(Object object) {
    // Any added object must be a PaintGlLayer, or this cast throws. After registering, the layer
    // receives any event that is already active, so a late-added layer catches up. The
    // transformation update is posted to the main thread, while the stroke cancel runs on the
    // caller's thread inside this synchronized method.
    final PaintGlLayer layer = (PaintGlLayer) object;
    super.add(layer);
    if (activeEvents.contains("EditorShowState.TRANSFORMATION")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {
          layer.onTransformationChanged(getStateModel(EditorShowState.class));
        }
      });
    }

    if (activeEvents.contains("EditorShowState.CANCELED_LAYER_EVENT")) {
      layer.cancelStroke();
    }
  }

  @Override
  public void H0(PaintGlLayer paintImageLayer) {
    paintImageLayer.onTransformationChanged(getStateModel(EditorShowState.class));
  }

  @Override
  public void r0(PaintGlLayer object) {
    object.cancelStroke();
  }
}
