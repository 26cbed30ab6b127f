/*
 * Exposes a single read-only value whose type parameter is covariant (out).
 */
package com.renratro.android.obfuscated

interface Lazy<out T> {
    val value: T


}
