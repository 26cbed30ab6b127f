/*
 * Makes text design layouts repeatable: each random source is an UpdateListener, joins a listener
 * set through registerIn, and is reseeded by update before a layout. SeededRandom wraps
 * java.util.Random, and its subclasses call a lambda at every pick, so they choose from the
 * current array, list or range.
 */
package com.renratro.android.obfuscated

import java.util.Random

/**
 * Told of the seed that a text design lays its text out with. The random sources of a design are
 * updated with the same seed before each layout, so one seed always gives the same layout.
 */
interface UpdateListener {
    fun update(time: Long)
}

fun UpdateListener.registerIn(listeners: MutableSet<UpdateListener>) {
    listeners.add(this)
}

/**
 * A random source of a text design; it starts again from the seed given to [update].
 */
open class SeededRandom : UpdateListener {
    /**
     * The seed is 0 until the first update, so picks made before any update are repeatable too.
     */
    private var random = Random(0)

    override fun update(time: Long) {
        random = Random(time)
    }

    /** @return a number from 0 to [bound], [bound] left out */
    fun next(bound: Int): Int = random.nextInt(bound)

    /** @return a number in [range], both ends included */
    fun next(range: IntRange): Int = range.first + random.nextInt(range.last - range.first + 1)

    /** @return one element of the list */
    fun <T> pick(list: List<T>): T = list[next(list.size)]
}

/**
 * Picks one element of the array that [source] gives at each pick.
 */
class RandomPicker<T>(private val source: () -> Array<T>) : SeededRandom() {
    /**
     * An empty array reaches nextInt(0), which throws IllegalArgumentException; the same holds for
     * pick and RandomListElement.
     */
    fun next(): T = source().let { it[next(it.size)] }
}

/**
 * Picks one element of the list that [source] gives at each pick.
 */
class RandomListElement<T>(private val source: () -> List<T>) : SeededRandom() {
    fun next(): T = source().let { it[next(it.size)] }
}

/**
 * Picks a number in the range that [source] gives, both ends included.
 */
class RandomInt(private val source: () -> IntRange) : SeededRandom() {
    fun next(): Int = next(source())
}

class RandomBoolean : SeededRandom() {
    /**
     * next(2) yields 0 or 1, so each outcome takes one of the two values.
     */
    fun next(): Boolean = next(2) == 1
}
