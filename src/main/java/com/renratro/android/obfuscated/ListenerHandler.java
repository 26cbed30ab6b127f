/*
 * Keeps listener objects in a copy-on-write list and lends each delivery an array copy of it:
 * readLock pushes the copy on a per-thread stack, get reads the top copy by index, and unlock pops
 * it. Adding or removing a listener during a delivery only affects later deliveries.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.StateObservable;

/**
 * Delivers events to all registered objects of one listener class. A subclass is written per
 * listener class (see ly.img.android.events.$EventAccessorMap): it names the events it wants and
 * implements, for each, the Synchrony or MainThread interface of the event's EventCall, calling
 * the matching method of the listener. When an object is added, the subclass may call it at once
 * for events that already happened, so that it starts with the current state.
 * <p>
 * The handler is the {@link EventQueue} of its event calls: a delivery reads a copy of the
 * listeners taken when it starts, so listeners may be added or removed while one runs.
 */
public abstract class ListenerHandler implements EventQueue {

    /**
     * Membership goes by equals, through addIfAbsent and remove.
     */
    @NonNull
    private final CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<>();

    /**
     * The listener copies of the deliveries running on each thread; a listener may cause
     * another event, so deliveries nest.
     */
    @NonNull
    private final ThreadLocal<ArrayDeque<Object[]>> deliveries = new ThreadLocal<ArrayDeque<Object[]>>() {
        // Each thread starts with its own empty stack, so deliveries on different threads never
        // see each other's copies.
        @Override
        protected ArrayDeque<Object[]> initialValue() {
            return new ArrayDeque<>();
        }
    };

    /**
     * The editor this handler delivers for; set by {@link #init(StateHandler, Set)}.
     */
    public StateHandler stateHandler;

    /**
     * The events that already happened in the editor. This is the dispatcher's own set, so it
     * grows as the editor sends new events.
     */
    @NonNull
    public Set<String> activeEvents = Collections.emptySet();

    /**
     * @return the events the handler is attached to first
     */
    public abstract String[] getPrimaryEvents();

    /**
     * @return further events the handler is attached to, delivered after the primary ones
     */
    public abstract String[] getSecondaryEvents();

    /**
     * Called once by the dispatcher, after the handler was attached to the callers of its events.
     */
    public void init(@NonNull StateHandler stateHandler, @NonNull Set<String> activeEvents) {
        this.stateHandler = stateHandler;
        this.activeEvents = activeEvents;
    }

    /**
     * Adds a listener; adding the same object twice has no effect.
     */
    public void add(Object listener) {
        listeners.addIfAbsent(listener);
    }

    public void remove(Object listener) {
        listeners.remove(listener);
    }

    /**
     * @return the model of the given class from the handler's editor
     */
    public <T extends StateObservable> T getStateModel(@NonNull Class<T> modelClass) {
        // stateHandler is null until init runs, so this needs init first.
        return stateHandler.getStateModel(modelClass);
    }

    @Override
    public boolean readLock() {
        Object[] snapshot = listeners.toArray();
        // With no listeners nothing is pushed and false comes back, so unlock belongs only after a
        // readLock that returned true; an extra unlock would drop an enclosing delivery's copy.
        if (snapshot.length == 0) {
            return false;
        }
        deliveries.get().push(snapshot);
        return true;
    }

    @Override
    public Object get(int index) {
        // peek gives the most recent push, which is the innermost delivery on this thread.
        Object[] snapshot = deliveries.get().peek();
        // Example: copy [A, B] gives A for 0, B for 1 and null for 2; with no delivery running,
        // every index gives null.
        return snapshot != null && index < snapshot.length ? snapshot[index] : null;
    }

    @Override
    public void unlock() {
        // poll removes that same top copy, and on an empty stack it returns null rather than
        // throwing.
        deliveries.get().poll();
    }
}
