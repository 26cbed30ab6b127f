/*
 * Dispatches editor visibility events to registered LayerBase nodes. The event system reads
 * getPrimaryEvents for the two subscribed names and gets an empty array from getSecondaryEvents.
 * The G callback then calls onResume, and the a callback calls onPause, on the layer it receives.
 */
package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_EditorShowState_PAUSE;
import ly.img.android.events.$EventCall_EditorShowState_RESUME;
import ly.img.android.pesdk.backend.layer.base.LayerBase;

/**
 * Forwards the editor RESUME and PAUSE events to layers (LayerBase). No event names
 * are ignored.
 */
@Deprecated
public class EditorShowStateListener extends ListenerHandler implements $EventCall_EditorShowState_RESUME.Synchrony<LayerBase>, $EventCall_EditorShowState_PAUSE.Synchrony<LayerBase> {

  public static final String[] SUBSCRIBED_EVENTS = {
      "EditorShowState.RESUME", "EditorShowState.PAUSE",
  };

  public static final String[] NO_EVENTS = {};

  @Override
  public synchronized void add(Object node) {
    // The cast makes any node that is not a LayerBase fail with ClassCastException before it is
    // stored.
    super.add((LayerBase) node);
  }

  @Override
  public String[] getSecondaryEvents() {
    return EditorShowStateListener.NO_EVENTS;
  }

  @Override
  public String[] getPrimaryEvents() {
    return EditorShowStateListener.SUBSCRIBED_EVENTS;
  }

  @Override
  public void G(LayerBase event) {
    event.onResume();
  }

  @Override
  public void a(LayerBase event) {
    event.onPause();
  }
}
