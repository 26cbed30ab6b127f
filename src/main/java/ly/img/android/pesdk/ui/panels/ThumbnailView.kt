/*
 * Draws the load operation's preview texture onto a GL surface and nothing else, after clearing
 * the frame to opaque black. One rectangle shape and one shape-drawing program are created through
 * glLazy and reused for every frame. Each draw sets the program up for the texture's kind, binds
 * the texture, draws the rectangle, and posts another render while needsRedraw reports true.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.opengl.GLES20
import android.util.AttributeSet

import com.renratro.android.obfuscated.GlProgramShapeDraw
import com.renratro.android.obfuscated.GlRect
import com.renratro.android.obfuscated.GlShapeDefaults
import com.renratro.android.obfuscated.GlRenderView

import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation

/**
 * This is a custom [TextureView] that only draws the texture of
 * [RoxLoadOperation.previewTexture].
 * It does not execute any other editing step or animation.
 */
open class ThumbnailView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : GlRenderView(context, attrs, defStyleAttr) {
    private val shape by glLazy { GlRect(GlShapeDefaults.VERTICES, true) }
    private val shapeDrawProgram by glLazy { GlProgramShapeDraw() }

    /** @suppress */
    public fun isGlRequired(): Boolean {
        return true
    }

    /** @suppress */
    override fun onDraw() {
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        // RoxLoadOperation.previewTexture must be non-null whenever a frame is drawn, or the !!
        // throws; the program is told first whether it samples an external texture.
        shapeDrawProgram.setExternalTexture(RoxLoadOperation.previewTexture!!.isExternalTexture)
        // The program is enabled through the shape before its input texture is set and the shape
        // drawn, and the shape is disabled again afterwards.
        shape.enable(shapeDrawProgram)
        shapeDrawProgram.setInputTexture(RoxLoadOperation.previewTexture!!)
        shape.draw()
        shape.disable()


        // Posting render keeps frames coming while a redraw is pending instead of looping inside
        // this call.
        if (needsRedraw()) {
            post { render() }
        }
    }
}
