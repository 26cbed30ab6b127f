package com.renratro.android.obfuscated;

/**
 * Routes the events of one editor to the objects registered for them.
 */
public interface EventDispatcher {

    /**
     * Marks the event as having happened in this editor. Listener handlers use this to decide
     * whether a newly added listener needs to catch up with the current state.
     *
     * @param eventNameSpace the event name, for example "HistoryState.UNDO"
     */
    void addCaller(String eventNameSpace);

    /**
     * Registers an object; from now on it receives the events its listener handler declares.
     */
    void register(Object listener);

    /**
     * Unregisters an object registered with {@link #register(Object)}.
     */
    void unregister(Object listener);
}
