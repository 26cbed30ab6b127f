/*
 * View helpers: a depth-first walk over a view tree, and two lookups of a view's window and screen
 * geometry that each return a fresh object.
 */
package com.renratro.android.obfuscated

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

/**
 * Helpers for editor views.
 */
object ViewUtils {

    /**
     * Calls the block for this view and every view inside it.
     */
    fun View.applyToViews(block: (View) -> Unit) {
        // The block runs on a parent before its children, so it sees a group before anything
        // inside it.
        block(this)
        if (this is ViewGroup) {
            for (index in 0 until childCount) {
                // Children are visited in child order, and the recursion goes as deep as the view
                // tree.
                getChildAt(index).applyToViews(block)
            }
        }
    }

    /**
     * The part of the window that is visible, in screen coordinates, for example above a soft
     * keyboard.
     */
    @JvmStatic
    fun getVisibleRect(view: View): Rect = Rect().also { view.getWindowVisibleDisplayFrame(it) }

    /**
     * The top of the view on the screen, in pixels.
     */
    @JvmStatic
    fun getTopOffset(view: View): Float = IntArray(2).also { view.getLocationOnScreen(it) }[1].toFloat()
}
