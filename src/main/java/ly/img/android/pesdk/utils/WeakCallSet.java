/*
 * Keeps a set of callback targets whose membership goes through a WeakHashMap's keys. add and
 * iterator are synchronized on the same instance, so a caller can register a target while another
 * thread walks the set without a concurrent-modification failure.
 */
package ly.img.android.pesdk.utils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A set of the objects a call is to be made on, held weakly: an object that nothing else uses
 * any more drops out of the set by itself. Each object is held once.
 *
 * @param <T> the type of the objects
 */
public class WeakCallSet<T> implements Iterable<T> {

    /**
     * Built on WeakHashMap keys, so duplicates are judged by equals and hashCode, and the Boolean
     * values are never read.
     */
    @NonNull
    private final Set<T> calls = Collections.newSetFromMap(new WeakHashMap<T, Boolean>());

    /**
     * @return true if the object was not in the set yet
     */
    public synchronized boolean add(T call) {
        return calls.add(call);
    }

    /**
     * Iterates over a copy of the objects still held, so that objects may be added meanwhile.
     */
    @NonNull
    @Override
    public synchronized Iterator<T> iterator() {
        // The copy is taken inside the lock, and later adds don't change a walk already under way.
        // The copy holds strong references, so no target drops out while its iteration runs.
        return new ArrayList<>(calls).iterator();
    }
}
