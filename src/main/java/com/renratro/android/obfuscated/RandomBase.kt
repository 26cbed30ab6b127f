/*
 * Every draw is delegated to impl, so values and seeding follow java.util.Random. In nextBits, the
 * mask (-bitCount) shr 31 is all ones for 1 to 32 bits and 0 for none. So nextBits(8) shifts right
 * by 24 and keeps the top 8 bits.
 */
package com.renratro.android.obfuscated

import kotlin.random.Random

/**
 * A Kotlin [Random] over a platform [java.util.Random], which the subclass supplies as [impl]; each
 * draw is taken from it.
 */
abstract class RandomBase : Random() {
    abstract val impl: java.util.Random

    /**
     * The upper bitCount bits of the next int, none for 0.
     */
    override fun nextBits(bitCount: Int): Int = impl.nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)

    override fun nextInt(): Int = impl.nextInt()

    override fun nextInt(until: Int): Int = impl.nextInt(until)

    override fun nextLong(): Long = impl.nextLong()

    override fun nextBoolean(): Boolean = impl.nextBoolean()

    override fun nextDouble(): Double = impl.nextDouble()

    override fun nextFloat(): Float = impl.nextFloat()

    /**
     * Fills the given array in place and returns that same array.
     */
    override fun nextBytes(array: ByteArray): ByteArray = array.also { impl.nextBytes(it) }
}
