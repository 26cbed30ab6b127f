/*
 * Contract for preparing an EGL context via an Operation and querying its readiness and state.
 */
package com.renratro.android.obfuscated

import javax.microedition.khronos.egl.EGLContext

interface EglContextHolder {
    fun prepare(operation: Operation)
    fun prepare(operation: Operation, force: Boolean)

    fun isReady(): Boolean
    fun state(): Operation.State
    fun getEglContext(): EGLContext
}
