package com.renratro.android.obfuscated

/**
 * A function that takes 12 arguments.
 */
interface Function12<P1, P2, P3, P4, P5, P6, P7, P8, P9, P10, P11, P12, out R> :
    Function<R>
