package com.renratro.android.obfuscated

import kotlin.reflect.KProperty

/**
 * A property reference whose value comes from a delegate object; getter and get() give the current
 * value.
 */
interface DelegatedProperty<V> : KProperty<V>, () -> V {
    override val getter: DelegatedGetter<V>

    fun get(): V

    /**
     * The object used to delegate the property.
     */
    val delegate: Any?

    interface DelegatedGetter<V> : KProperty.Getter<V>, () -> V
}
