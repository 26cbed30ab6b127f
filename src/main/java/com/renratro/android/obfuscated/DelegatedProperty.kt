package com.renratro.android.obfuscated

/**
 * A property reference whose value comes from a delegate object; getter and get() give the current
 * value.
 */
interface DelegatedProperty<V> : PropertyReference<V>, ValueSource<V> {
    val getter: DelegatedGetter<V>

    fun get(): V

    /**
     * The object used to delegate the property.
     */
    val delegate: Any?

    interface DelegatedGetter<V> : PropertyReference.Getter<V>, ValueSource<V>
}
