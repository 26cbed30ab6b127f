/*
 * Delivers one editor event to its attached listener handlers. For each handler it chooses how to
 * call it by testing it against the event call's nested Synchrony and MainThread types. The
 * constructor finds these types once by reflection. Handlers join one of two lists, and call walks
 * the primary list and then the secondary one, but only after onCallerAdded has switched the
 * caller on.
 */
package com.renratro.android.obfuscated;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Sends one event of one editor to the listener handlers attached to it. The event's
 * {@link EventCall} declares a Synchrony and a MainThread interface: a handler that implements
 * Synchrony gets the event on the sending thread, one that implements MainThread gets it on the
 * main thread, and one that implements both gets both.
 */
public class Caller {

    @NonNull
    public final EventCall eventCall;
    @NonNull
    public final StateHandler stateHandler;
    @Nullable
    public final Class<?> synchronyType;
    @Nullable
    public final Class<?> mainThreadType;

    /**
     * Copy-on-write lists mean call iterates a snapshot, so handlers can be added from other
     * threads during a delivery without a ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList<ListenerHandler> primaryHandlers = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<ListenerHandler> secondaryHandlers = new CopyOnWriteArrayList<>();

    /**
     * Set once the event has been sent in this editor; events are only delivered after that.
     */
    public volatile boolean active = false;

    /**
     * @param stateHandler      the editor the event belongs to
     * @param registeredCallers the events that already happened in the editor
     * @param eventCall         the event call that delivers this event
     */
    public Caller(@NonNull StateHandler stateHandler, @NonNull Set<String> registeredCallers, @NonNull EventCall eventCall) {
        this.stateHandler = stateHandler;
        this.eventCall = eventCall;
        Class<?> synchrony = null;
        Class<?> mainThread = null;
        // Only classes declared directly in the event call's own class are looked at, and they are
        // matched by simple name. When neither type is found, deliver does nothing for any
        // handler.
        for (Class<?> nested : eventCall.getClass().getDeclaredClasses()) {
            if ("Synchrony".equals(nested.getSimpleName())) {
                synchrony = nested;
            } else if ("MainThread".equals(nested.getSimpleName())) {
                mainThread = nested;
            }
        }
        this.synchronyType = synchrony;
        this.mainThreadType = mainThread;
    }

    /**
     * Called by the dispatcher when the event happens for the first time in the editor.
     */
    public void onCallerAdded() {
        active = true;
    }

    public void addPrimaryHandler(@NonNull ListenerHandler handler) {
        // addIfAbsent keeps a handler from joining the same list twice; a handler added to both
        // lists still gets the event twice.
        primaryHandlers.addIfAbsent(handler);
    }

    public void addSecondaryHandler(@NonNull ListenerHandler handler) {
        secondaryHandlers.addIfAbsent(handler);
    }

    /**
     * Delivers the event to every attached handler, primary ones first.
     */
    public void call() {
        // An event sent before activation is logged and dropped, not kept for later.
        if (!active) {
            Log.w("Caller", "event call " + eventCall.getClass().getSimpleName() + " used before the event was added");
            return;
        }
        for (ListenerHandler handler : primaryHandlers) {
            deliver(handler);
        }
        for (ListenerHandler handler : secondaryHandlers) {
            deliver(handler);
        }
    }

    public void deliver(@NonNull final ListenerHandler handler) {
        if (synchronyType != null && synchronyType.isInstance(handler)) {
            // a is called on the sending thread before anything is posted, so a handler of both
            // types has been passed to a before its b call is handed to the main thread.
            eventCall.a(handler);
        }
        if (mainThreadType != null && mainThreadType.isInstance(handler)) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    eventCall.b(handler);
                }
            });
        }
    }
}
