package com.renratro.android.obfuscated

import kotlin.text.StringsKt__StringsKt

/**
 * Open so it can be subclassed to reuse the standard string helpers.
 */
open class StringExtensions : StringsKt__StringsKt()
