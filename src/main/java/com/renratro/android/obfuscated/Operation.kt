/*
 * Base of the editor's render steps: an abstract GlObject with a State enum for whether a step's
 * GL context has been prepared.
 */
package com.renratro.android.obfuscated

/**
 * A step of the editor's render pipeline. It owns GL resources (programs, textures), so it is a
 * GL object: onRelease frees them when the GL context goes, and the step sets itself up again
 * on its next render.
 */
abstract class Operation : GlObject() {

    /**
     * Whether the GL context that runs an operation has been prepared for it.
     */
    enum class State {
        NOT_READY, READY
    }
}
