/*
 * Declares a single no-argument reset method for implementing types.
 */
package com.renratro.android.obfuscated

interface Resettable {
    fun reset()
}
