/*
 * Iterates a FloatArray by index and turns a read past the end into NoSuchElementException.
 */
package com.renratro.android.obfuscated

import java.util.NoSuchElementException

@PublishedApi
internal class FloatArrayIterator(private val array: FloatArray) : FloatIterator() {
    private var index = 0
    override fun hasNext() = index < array.size
    override fun nextFloat(): Float {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undoes the increment, so index stays at array.size after a failed read.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
