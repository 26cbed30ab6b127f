package com.renratro.android.obfuscated

/**
 * An [Iterator] for arrays of an arbitrary element type.
 */
class ArrayIterator<out T>(private val array: Array<out T>) : Iterator<T> {
    private var index = 0

    /**
     * Iteration is bounded by the array size, so an empty array yields no elements.
     */
    override fun hasNext(): Boolean = index < array.size
    override fun next(): T {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undoes the increment, so a failed next() leaves the iterator where it was.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
