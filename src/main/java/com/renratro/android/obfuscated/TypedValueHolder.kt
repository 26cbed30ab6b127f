package com.renratro.android.obfuscated

/**
 * Marker for a holder of a value of type T; [TypedReference] narrows it to non-null T.
 */
interface TypedValueHolder<T>
