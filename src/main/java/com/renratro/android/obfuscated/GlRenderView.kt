/*
 * A TextureView base for views that a subclass draws with OpenGL ES. The subclass supplies onDraw,
 * may report through needsRedraw that more frames are wanted, and makes its GL objects with
 * glLazy. Whether the surface is opaque is decided once, when the view is built.
 */
package com.renratro.android.obfuscated

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView

/**
 * Stand-in for the editor's GL view base: a view whose content a subclass draws with OpenGL ES in
 * [onDraw]. The GL render thread and its EGL surface belong to the renderer, which is not rebuilt
 * here, so [render] draws nothing and [onDraw] is never called.
 */
abstract class GlRenderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    TextureView(context, attrs, defStyleAttr) {

    init {
        // isOpaqueSurface is called from the base constructor, before a subclass's own fields and
        // init blocks have run. An override must therefore answer from constants alone, and a
        // later change in its answer is not picked up.
        isOpaque = isOpaqueSurface()
    }

    /**
     * A GL object created on first use, on the GL thread with its context current.
     */
    protected fun <T> glLazy(create: () -> T): kotlin.Lazy<T> = lazy(create)

    /**
     * Draws the view's content; runs on the GL thread.
     */
    protected abstract fun onDraw()

    /**
     * @return true while the content changes from frame to frame, so another frame is wanted
     */
    open fun needsRedraw(): Boolean = false

    /**
     * Read only once, in init. The default false keeps the TextureView translucent.
     */
    open fun isOpaqueSurface(): Boolean = false

    /**
     * Requests a frame. The renderer is not rebuilt, so no frame is drawn.
     */
    fun render() {
    }
}
