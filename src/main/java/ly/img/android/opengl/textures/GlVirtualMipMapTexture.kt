package ly.img.android.opengl.textures

import android.opengl.GLES20.GL_CLAMP_TO_EDGE
import android.opengl.GLES20.GL_LINEAR
import android.opengl.GLES20.glUniform1iv
import androidx.annotation.WorkerThread
import com.renratro.android.obfuscated.GlProgramShapeDraw
import com.renratro.android.obfuscated.GlRect
import com.renratro.android.obfuscated.GlShapeDefaults
import com.renratro.android.obfuscated.GlVirtualTexture
import com.renratro.android.obfuscated.MathUtils2
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.ObjectPool
import com.renratro.android.obfuscated.Poolable

/**
 * A virtual texture that holds several frame buffer textures as its mip map levels.
 */
@WorkerThread
class GlVirtualMipMapTexture : GlVirtualTexture() {

    //region Virtual Texture Type
    enum class VirtualTextureType {
        NATIVE_MIP_MAP,

        TEXTURE_ARRAY,

        TEXTURE_CHOICE
    }
    //endregion

    //region Step info
    data class StepInfo(
            var region: MultiRect = MultiRect.obtainEmpty(),
            var xRes: Int = 0,
            var yRes: Int = 0,
            var offsetTop: Int = 0, var offsetLeft: Int = 0, var offsetRight: Int = 0, var offsetBottom: Int = 0,
            var relativeOffsetTop: Float = 0f, var relativeOffsetLeft: Float = 0f,
            var relativeOffsetRight: Float = 0f, var relativeOffsetBottom: Float = 0f,
            var sourceSample: Float = 1f
    ) : Poolable {
        override fun getNextPooled(): Poolable? = nextPooledLink; override fun setNextPooled(next: Poolable?) { nextPooledLink = next }; private var nextPooledLink: Poolable? = null

        /**
         * Clears offsets and sample factor for reuse; xRes and yRes keep their last values, so
         * callers must set them again.
         */
        override fun reset() {
            region.reset()
            offsetTop = 0
            offsetLeft = 0
            offsetRight = 0
            offsetBottom = 0
            relativeOffsetTop = 0f
            relativeOffsetLeft = 0f
            relativeOffsetRight = 0f
            relativeOffsetBottom = 0f
            sourceSample = 1f

        }

        override fun recycle() = release(this)

        override fun toString(): String {
            return "StepInfo(region=$region, xRes=$xRes, yRes=$yRes, offsetTop=$offsetTop, offsetLeft=$offsetLeft, offsetRight=$offsetRight, offsetBottom=$offsetBottom, relativeOffsetTop=$relativeOffsetTop, relativeOffsetLeft=$relativeOffsetLeft, relativeOffsetRight=$relativeOffsetRight, relativeOffsetBottom=$relativeOffsetBottom, sourceSample=$sourceSample)"
        }

        /**
         * Pool keeps up to 16 recycled instances; recycle() returns this one to it.
         */
        companion object : ObjectPool<StepInfo>(16, { StepInfo() })
    }

    //endregion

    //region Members
    val virtualState = GlProgramShapeDraw()
    /**
     * Eight fixed levels; the layer uniform array is always uploaded with eight entries, so
     * activeLevelCount must not exceed eight.
     */
    val frameBuffers = List(8) {
        GlFrameBufferTexture(1, 1).apply {
            setFilterAndWrap(GL_LINEAR, GL_CLAMP_TO_EDGE)
        }
    }
    val shader = GlRect(GlShapeDefaults.VERTICES, true)

    /**
     * Thirty-two zeroed entries.
     */
    val textureUnits = IntArray(32) { 0 }

    /**
     * Four values per level (eight levels): the frame buffer width and height, its padding and
     * twice the padding, in pixels; the blur programs pass them to their shaders.
     */
    val pixelOffsets = FloatArray(32)
    private val layerSlots = IntArray(8) { 0 }

    var sourceWidth = 0
    var sourceHeight = 0

    var frameOffset = 0
    var zoomFactor = 1f
    var alpha = 1f

    /**
     * Zero is allowed here; activeLevelCount raises it to one so binding always uses at least
     * level 0.
     */
    var levelCount = 0
    var sampleIndex = 0

    /**
     * Level count with the correct minimum.
     */
    val activeLevelCount: Int
        get() = MathUtils2.max(levelCount, 1)
    //endregion

    fun bindLayers(layerUniform: Int, textureSlotOffset: Int) {

        // Each level takes its own texture unit starting at textureSlotOffset, e.g. offset 2 with
        // three levels uses units 2, 3 and 4.
        for (level in 0 until activeLevelCount) {
            val slotIndex = textureSlotOffset + level
            layerSlots[level] = frameBuffers[level].bindTexture(slotIndex)
        }

        // Fill the remaining slots with the last active layer.
        for (i in activeLevelCount until 8) {
            // Repeating the last bound unit keeps every uniform entry pointing at a valid texture,
            // e.g. with three levels entries 3 to 7 all copy entry 2.
            layerSlots[i] = layerSlots[activeLevelCount - 1]
        }


        // Uploads all eight slots in one call; layerUniform must name an int array of at least
        // eight elements.
        glUniform1iv(layerUniform, 8, layerSlots, 0)
    }

    override fun onRelease() {
        // There is nothing to release explicitly.
    }

    companion object
}
