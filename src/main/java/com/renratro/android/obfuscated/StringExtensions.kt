package com.renratro.android.obfuscated

/**
 * Open so it can be subclassed; the standard string helpers are available as extensions.
 */
open class StringExtensions
