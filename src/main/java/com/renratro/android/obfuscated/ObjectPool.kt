package com.renratro.android.obfuscated

import android.graphics.Bitmap
import android.graphics.Rect
import java.util.concurrent.atomic.AtomicReferenceArray
import kotlin.NotImplementedError
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark

/**
 * A very simple object pool.
 *
 * Use with limitation
 *
 * @param size capacity of simultaneously managed objects.
 */
open class ObjectPool<T>
@JvmOverloads
constructor(size: Int = 80, private val creator: () -> T) {

    /**
     * Lock-free slots: null means empty, and an object is claimed by swapping its slot with null.
     */
    private val slots = AtomicReferenceArray<T?>(size)

    /**
     * Acquires an object and registers it with the given recycler mark.
     *
     * @param pool the reference pool
     * @return an object from the pool, or a newly created one.
     */
    fun obtainFromPool(pool: RecyclerMark): T {
        val result: T = acquire()
        when (result) {
            is Recyclable -> {
                pool.next.nextPooled = result
                pool.next = result
            }
            is Bitmap -> {
                val next = RecyclerMark.acquire()
                next.value = result
                pool.next.nextPooled = next
                pool.next = next
            }
            is Rect -> {
                val next = RecyclerMark.acquire()
                next.value = result
                pool.next.nextPooled = next
                pool.next = next
            }
            else -> {
                // Only Recyclable, Bitmap and Rect objects can be tied to a recycler mark; any
                // other type throws.
                throw NotImplementedError("Obtain with pool not supported for class:" + (result ?: Unit)::class.java)
            }
        }
        return result
    }

    /**
     * Acquires an object from the pool, or creates a new one if the pool is empty.
     * It should be given back with [release].
     *
     * @return an object from the pool, or a newly created one.
     */
    open fun acquire(): T {
        for (index in 0 until slots.length()) {
            // getAndSet ensures two threads never take the same object.
            val slot = slots.getAndSet(index, null)
            if (slot != null) {
                if (slot is Resettable) { slot.reset() }
                return slot
            }
        }
        // Creates a new object when no slot holds one.
        return creator()
    }

    /**
     * Releases the [item] back to the pool for future reacquisition.
     */
    open fun release(item: T?) {
        // Recyclable items are unlinked from their mark and recycled before pooling.
        if (item is Recyclable) {
            val pool = item.nextPooled
            item.nextPooled = null
            if (pool != null) {
                pool.recycle()
            }
            item.recycle()
        }
        for (i in 0 until slots.length()) {
            // When every slot is full, the item is dropped and not pooled.
            if (slots.compareAndSet(i, null, item)) {
                return
            }
        }
    }

    fun ignore(item: T) {}

}
