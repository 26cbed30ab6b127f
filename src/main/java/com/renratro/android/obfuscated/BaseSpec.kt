package com.renratro.android.obfuscated

/**
 * Base of the specs in this package; [DefaultValueBase] extends it without adding members.
 */
open class BaseSpec
