/*
 * Routes editor tool-menu events to a DelayedCall that calls handle() on each ToolEvent it
 * receives. Events arrive through the three one-letter event methods or through add, and each is
 * scheduled with a delay value of 30. add also schedules at once, on the main thread, when one of
 * the three menu events is already active.
 */
package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_UiStateMenu_ENTER_TOOL;
import ly.img.android.events.$EventCall_UiStateMenu_LEAVE_AND_REVERT_TOOL;
import ly.img.android.events.$EventCall_UiStateMenu_LEAVE_TOOL;
import ly.img.android.pesdk.utils.ThreadUtils;

@Deprecated
public class ToolMenuEventHandler extends ListenerHandler implements
    $EventCall_UiStateMenu_ENTER_TOOL.MainThread<ToolEvent>,
    $EventCall_UiStateMenu_LEAVE_TOOL.MainThread<ToolEvent>,
    $EventCall_UiStateMenu_LEAVE_AND_REVERT_TOOL.MainThread<ToolEvent> {

  public DelayedCall<ToolEvent> listeners;

  public ToolMenuEventHandler() {
    DelayedCall<ToolEvent> calls = new DelayedCall<>();
    calls.setListener(
        new DelayedCall.Listener<ToolEvent>() {
          @Override
          public void accept(ToolEvent event) {
            event.handle();
          }
        });
    listeners = calls;
  }

  @Override
  public synchronized void add(Object o) {
    // Any object passed in must be a ToolEvent, or the cast throws before registration.
    final ToolEvent event = (ToolEvent) o;
    super.add(event);
    // The event is scheduled right away only if one of its primary events is currently active.
    if (activeEvents.contains("UiStateMenu.ENTER_TOOL") ||
        activeEvents.contains("UiStateMenu.LEAVE_TOOL") ||
        activeEvents.contains("UiStateMenu.LEAVE_AND_REVERT_TOOL")) {

      // add may be called from any thread, so scheduling is moved to the main thread, where the
      // MainThread event methods also run.
      ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {
          listeners.schedule(30, event);
        }
      });
    }
  }

  @Override
  public void g(ToolEvent type) {
    listeners.schedule(30, type);
  }

  @Override
  public void P(ToolEvent type) {
    listeners.schedule(30, type);
  }

  @Override
  public void d(ToolEvent type) {
    listeners.schedule(30, type);
  }

  /**
   * The three event names this handler listens to as primary events; it has no secondary events.
   */
  public static final String[] EVENTS = new String[]{
      "UiStateMenu.ENTER_TOOL",
      "UiStateMenu.LEAVE_TOOL",
      "UiStateMenu.LEAVE_AND_REVERT_TOOL",
  };
  public static final String[] EMPTY_EVENTS = new String[0];

  @Override
  public String[] getPrimaryEvents() {
    return EVENTS;
  }

  @Override
  public String[] getSecondaryEvents() {
    return EMPTY_EVENTS;
  }
}
