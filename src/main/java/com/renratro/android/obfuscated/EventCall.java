package com.renratro.android.obfuscated;

/**
 * Delivers one event (for example "HistoryState.UNDO") to the listeners of a queue. Each event
 * has its own class, ly.img.android.events.$EventCall_&lt;State&gt;_&lt;EVENT&gt;, which declares a
 * Synchrony and a MainThread interface; a queue implements the interfaces of the events it wants,
 * and the event call hands every listener of the queue to the queue's method.
 */
public interface EventCall {

    /**
     * Delivers to the queue's listeners on the calling thread, through the queue's Synchrony
     * method.
     */
    void a(EventQueue eventQueue);

    /**
     * Delivers to the queue's listeners through the queue's MainThread method; the caller runs
     * this on the main thread.
     */
    void b(EventQueue eventQueue);
}
