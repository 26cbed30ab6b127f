/*
 * Draws a live preview of the loaded image with one filter applied, using OpenGL. setFilter stores
 * the filter and raises filterChanged. Each frame, onDraw reads the filter once and picks the LUT,
 * duotone or plain draw program by the filter's type. Every program is fed the shared preview
 * texture from RoxLoadOperation. The LUT bitmap goes into lutTexture only on the first LUT draw
 * after a change, not on every frame.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.opengl.GLES20
import android.util.AttributeSet
import com.renratro.android.obfuscated.DuotoneFilterBase
import com.renratro.android.obfuscated.FilterAsset
import com.renratro.android.obfuscated.GlBitmapTexture
import com.renratro.android.obfuscated.GlProgram3DLut
import com.renratro.android.obfuscated.GlProgramDuoTone
import com.renratro.android.obfuscated.GlProgramShapeDraw
import com.renratro.android.obfuscated.GlRect
import com.renratro.android.obfuscated.GlRenderView
import com.renratro.android.obfuscated.LutFilterBase
import com.renratro.android.obfuscated.GlShapeDefaults
import java.util.concurrent.atomic.AtomicBoolean
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation

/**
 * A simple View to show a preview of the filter settings.
 */
open class FilterPreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : GlRenderView(context, attrs, defStyleAttr) {

    private val shape by glLazy { GlRect(GlShapeDefaults.VERTICES, true) }
    private val lutProgram by glLazy { GlProgram3DLut() }
    private val duoToneProgram by glLazy { GlProgramDuoTone() }
    private val shapeDrawProgram by glLazy { GlProgramShapeDraw() }
    private val lutTexture by glLazy { GlBitmapTexture().apply { setFilterAndWrap(GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE) } }

    /**
     * Raised by setFilter and cleared only in the LUT branch of onDraw, which uses it to upload
     * the LUT image once per change.
     */
    private val filterChanged = AtomicBoolean(false)
    private var filter: FilterAsset? = null

    override fun onDraw() {
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        val currentFilter = filter
        // Without a preview texture the frame stays cleared to black, and no follow-up render is
        // posted.
        val textureState = RoxLoadOperation.previewTexture ?: return

        if (currentFilter is LutFilterBase) {
            // compareAndSet tests and clears the flag in one step, so several frames drawn after
            // one setFilter call upload the bitmap only once.
            if (filterChanged.compareAndSet(true, false)) lutTexture.setBitmap(currentFilter.lutImage.getBitmap())

            lutProgram.setExternalTexture(textureState.isExternalTexture())

            // The rect is enabled with this program before its LUT, tile counts, size and input
            // are set; the preview uses intensity 1f rather than any user setting.
            shape.enable(lutProgram)
            lutProgram.setLutTexture(lutTexture)
            lutProgram.setHorizontalTileCount(currentFilter.horizontalTileCount)
            lutProgram.setVerticalTileCount(currentFilter.verticalTileCount)
            lutProgram.setIntensity(1f)
            lutProgram.setTextureSize(currentFilter.textureSize)
            lutProgram.setInputTexture(textureState)
            shape.draw()
            shape.disable()
        } else if (currentFilter is DuotoneFilterBase) {
            duoToneProgram.setExternalTexture(textureState.isExternalTexture())
            shape.enable(duoToneProgram)

            // The duotone program is given 1f before the texture and colours are bound.
            duoToneProgram.setIntensity(1f)
            duoToneProgram.setInputTexture(textureState)
            duoToneProgram.setLightColor(currentFilter.lightColor)
            duoToneProgram.setDarkColor(currentFilter.darkColor)

            shape.draw()
            shape.disable()
        } else {
            // Filters that are neither LUT nor duotone, and a null filter, show the unfiltered
            // preview texture.
            shapeDrawProgram.setExternalTexture(textureState.isExternalTexture())
            shape.enable(shapeDrawProgram)
            shapeDrawProgram.setInputTexture(textureState)
            shape.draw()
            shape.disable()
        }

        // A further frame is queued with post rather than rendered inside this draw.
        if (needsRedraw()) post { render() }
    }


    /**
     * Sets the filter shown by this preview view. A LUT filter's image is uploaded on the next draw.
     */
    fun setFilter(filter: FilterAsset) {
        // Only the field and the flag change here; textures are touched later in onDraw.
        this.filter = filter
        filterChanged.set(true)
    }

    override fun isOpaqueSurface(): Boolean = true
}
