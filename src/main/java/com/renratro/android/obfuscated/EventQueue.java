package com.renratro.android.obfuscated;

/**
 * The listeners one {@link EventCall} delivers an event to, read by index under a read lock:
 * <pre>
 * if (queue.readLock()) try { for (i = 0; (l = queue.get(i)) != null; i++) deliver(l); } finally { queue.unlock(); }
 * </pre>
 */
public interface EventQueue {

    /**
     * Starts a delivery. While it lasts, get(i) reads a fixed view of the listeners.
     *
     * @return false if there is nobody to deliver to; then get and unlock must not be called
     */
    boolean readLock();

    /**
     * @return the listener at the index, or null past the last one
     */
    Object get(int index);

    /**
     * Ends the delivery started by the last successful readLock().
     */
    void unlock();
}
