package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_EditorShowState_PAUSE;
import ly.img.android.events.$EventCall_EditorShowState_RESUME;

/**
 * Forwards the editor RESUME and PAUSE events to EditorShowStateTarget listeners. No event names
 * are ignored.
 */
@Deprecated
public class EditorShowStateListener extends ListenerHandler implements $EventCall_EditorShowState_RESUME.Synchrony<EditorShowStateTarget>, $EventCall_EditorShowState_PAUSE.Synchrony<EditorShowStateTarget> {

  public static final String[] SUBSCRIBED_EVENTS = {
      "EditorShowState.RESUME", "EditorShowState.PAUSE",
  };

  public static final String[] NO_EVENTS = {};

  @Override
  public synchronized void add(Object node) {
    // The cast makes a node of any other type fail when it is added, not later during dispatch.
    super.add((EditorShowStateTarget) node);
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
  public void G(EditorShowStateTarget event) {
    // Handles RESUME.
    event.onEditorResume();
  }

  @Override
  public void a(EditorShowStateTarget event) {
    // Handles PAUSE.
    event.onEditorPause();
  }
}
