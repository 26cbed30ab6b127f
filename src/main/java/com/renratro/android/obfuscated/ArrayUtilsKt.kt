/*
 * Extension helpers on arrays for the last index, a single element, linear search, copying into a
 * collection, and min, max, first and last. Empty arrays give null from the OrNull, min and max
 * forms and -1 from the searches, while single, first and last throw NoSuchElementException. Min
 * and max fold the array with reduce.
 */
package com.renratro.android.obfuscated

import java.util.NoSuchElementException

/**
 * Computed as size minus one, so an empty array gives -1.
 */
fun IntArray.lastIndexInt(): Int = size - 1

fun FloatArray.lastIndexInt(): Int = size - 1

fun <T> Array<out T>.singleOrNull(): T? = if (this.size == 1) this[0] else null

fun <T> Array<out T>.containsElement(element: T): Boolean = indexOf(element) >= 0

/**
 * Null is matched only against null slots and other values by equals; the first match wins, e.g.
 * searching [a, b, a] for a gives 0.
 */
fun <T> Array<out T>.indexOf(element: T): Int =
    if (element == null) {
        this.indices.firstOrNull { this[it] == null } ?: -1
    } else {
        this.indices.firstOrNull { element == this[it] } ?: -1
    }

fun <T, C : MutableCollection<in T>> Array<out T>.toCollection(destination: C): C {
    for (item in this) {
        destination.add(item)
    }
    return destination
}

fun IntArray.min(): Int? = this.minOrNull()

/**
 * Example: [3, 1, 2] reduces 3 to 1 and keeps 1, returning 1.
 */
fun IntArray.minOrNull(): Int? = when (this.size) {
    0 -> null
    1 -> this[0]
    else -> this.reduce { minValue, element -> if (minValue > element) element else minValue }
}

/**
 * Math.min yields NaN when either side is NaN, so one NaN element makes the result NaN.
 */
fun FloatArray.minOrNull(): Float? = when (this.size) {
    0 -> null
    1 -> this[0]
    else -> this.reduce { minValue, element -> Math.min(minValue, element) }
}

fun FloatArray.min(): Float? = this.minOrNull()

fun FloatArray.indexOfFloat(float: Float): Int {
    for (i in indices) {
        if (float == get(i)) return i
    }
    return -1
}

fun FloatArray.containsFloat(float: Float): Boolean = indexOfFloat(float) >= 0

fun FloatArray.maxOrNull(): Float? = when (this.size) {
    0 -> null
    1 -> this[0]
    else -> this.reduce { maxValue, element -> Math.max(maxValue, element) }
}

fun FloatArray.max(): Float? = this.maxOrNull()

/**
 * Returns the only element; more than one element throws IllegalArgumentException.
 */
fun CharArray.single(): Char = when (this.size) {
    0 -> throw NoSuchElementException("Array is empty.")
    1 -> this[0]
    else -> throw IllegalArgumentException("Array has more than one element.")
}

fun FloatArray.first(): Float = when (this.size) {
    0 -> throw NoSuchElementException("Array is empty.")
    else -> this[0]
}

fun FloatArray.last(): Float = when (this.size) {
    0 -> throw NoSuchElementException("Array is empty.")
    else -> this[lastIndexInt()]
}
