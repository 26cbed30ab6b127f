/*
 * Open subclass of BaseSpec that adds no members of its own.
 */
package com.renratro.android.obfuscated

open class DefaultValueBase : BaseSpec()
