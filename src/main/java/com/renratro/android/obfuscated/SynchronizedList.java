/*
 * Keeps an ordered list of elements guarded by one fair lock, so add, remove, clear and iteration
 * from different threads run one at a time. Iteration holds the lock across the whole loop:
 * iterator() takes it and the final hasNext() releases it.
 */
package com.renratro.android.obfuscated;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class SynchronizedList<E>
        implements Iterable<E> {
    /**
     * Fair, so waiting threads get the lock in arrival order. Reentrant, so the iterating thread
     * may itself call add or remove without blocking.
     */
    public final Lock lock = new ReentrantLock(true);
    /**
     * One iterator object is shared; each iterator() call resets its position to 0 and returns
     * that same object.
     */
    public final LockedIterator iteratorInstance = new LockedIterator();
    public final ArrayList<E> items = new ArrayList();

    /**
     * Removes the first equal element before appending, so add moves an existing element to the
     * end instead of duplicating it. For example, adding B to [A, B, C] gives [A, C, B].
     */
    public void add(E e) {
        this.lock.lock();
        this.items.remove(e);
        this.items.add(e);
        this.lock.unlock();
    }

    public void clear() {
        this.lock.lock();
        this.items.clear();
        this.lock.unlock();
    }

    // The lock stays held until the returned iterator's hasNext() reports the end.
    @Override
    public Iterator<E> iterator() {
        this.lock.lock();
        this.iteratorInstance.position = 0;
        return this.iteratorInstance;
    }

    public void remove(E e) {
        this.lock.lock();
        this.items.remove(e);
        this.lock.unlock();
    }

    public final class LockedIterator
            implements Iterator<E> {
        public int position = 0;

        public LockedIterator() {
        }

        @Override
        public boolean hasNext() {
            if (SynchronizedList.this.items.size() > this.position) {
                return true;
            }
            SynchronizedList.this.lock.unlock();
            return false;
        }

        @Override
        public E next() {
            // There is no bounds check, so calling next past the end throws
            // IndexOutOfBoundsException from the list.
            return SynchronizedList.this.items.get(this.position++);
        }
    }

}
