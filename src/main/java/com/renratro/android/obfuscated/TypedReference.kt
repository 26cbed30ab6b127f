/*
 * Declares no members beyond TypedValueHolder and limits T to non-null types.
 */
package com.renratro.android.obfuscated

interface TypedReference<T : Any> : TypedValueHolder<T>
