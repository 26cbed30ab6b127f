/*
 * Memberless callback type; contravariant R lets ResultCallback<Any> stand for
 * ResultCallback<String>.
 */
package com.renratro.android.obfuscated

interface ResultCallback<in R>
