/*
 * Appends an element to this Appendable, using the given transform first, then character types,
 * then toString.
 */
package com.renratro.android.obfuscated

fun <T> Appendable.appendElement(element: T, transform: ((T) -> CharSequence)?) {
    when {
        transform != null -> append(transform.invoke(element))
        element is CharSequence? -> append(element)
        element is Char -> append(element)
        else -> append(element.toString())
    }
}
