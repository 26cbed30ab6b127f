/*
 * A list of listeners that skips duplicates on add.
 */
package com.renratro.android.obfuscated;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of a model. Listeners may add or remove themselves while they are being called:
 * the iteration works on the list as it was when it started. A listener is held once, however
 * often it is added.
 *
 * @param <T> the listener type
 */
public class ListenerList<T> extends CopyOnWriteArrayList<T> {

    @Override
    public boolean add(T listener) {
        // addIfAbsent compares with equals; an equal listener already held leaves the list
        // unchanged and makes this return false.
        return addIfAbsent(listener);
    }
}
