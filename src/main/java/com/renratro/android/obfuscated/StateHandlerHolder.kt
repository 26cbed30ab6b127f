/*
 * Gives implementers one mutable stateHandler property and a default bindStateHandler that stores
 * its argument there.
 */
package com.renratro.android.obfuscated

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Something that works for one editor and reaches its models through the editor's
 * [StateHandler]: layers, render operations, savers and drawables.
 */
interface StateHandlerHolder {
    /**
     * Each implementer provides the storage, because a Kotlin interface cannot hold state.
     */
    var stateHandler: StateHandler

    /**
     * Binds the holder to an editor. Implementations that override this call super first.
     */
    fun bindStateHandler(stateHandler: StateHandler) {
        this.stateHandler = stateHandler
    }
}
