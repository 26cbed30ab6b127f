/*
 * Gives each thread its own java.util.Random, created on that thread's first read of impl.
 */
package com.renratro.android.obfuscated

import java.util.Random

internal class ThreadLocalRandomSource : RandomBase() {
    private val implStorage = RandomStorage()
    override val impl: Random get() = implStorage.get()

    private class RandomStorage : ThreadLocal<Random>() {
        override fun initialValue(): Random {
            return Random()
        }
    }
}
