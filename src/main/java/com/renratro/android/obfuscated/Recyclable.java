package com.renratro.android.obfuscated;

/**
 * A pooled object whose {@link #recycle()} frees what it holds instead of putting itself back
 * into a pool. {@link ObjectPool#release} recycles it together with the objects chained after it
 * before it pools it.
 */
public interface Recyclable extends Poolable {
}
