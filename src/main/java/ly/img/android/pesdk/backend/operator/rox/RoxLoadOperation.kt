package ly.img.android.pesdk.backend.operator.rox

import androidx.annotation.Keep
import com.renratro.android.obfuscated.GlBitmapTexture
import com.renratro.android.obfuscated.GlProgramShapeDraw
import com.renratro.android.obfuscated.GlRect
import com.renratro.android.obfuscated.GlTexture
import com.renratro.android.obfuscated.OperationRequest
import com.renratro.android.obfuscated.PropertyDelegates
import kotlin.math.max
import ly.img.android.pesdk.backend.model.state.LoadState

/**
 * The first operation of the editor's stacks: the requested region of the loaded source image, in
 * the requested size, as a texture for the operations after it.
 */
@Keep
class RoxLoadOperation : RoxGlOperation() {

    private val loadState by lazy { stateHandler.getStateModel(LoadState::class.java) }

    private val sourceTexture by PropertyDelegates.ThreadValue { GlBitmapTexture() }
    private val requestedTexture by PropertyDelegates.ThreadValue(RoxLoadOperationRequestedTextureClosure2)
    private val shape by PropertyDelegates.ThreadValue { GlRect() }
    private val program by PropertyDelegates.ThreadValue { GlProgramShapeDraw() }

    override fun getEstimatedMemoryConsumptionFactor() = 1f

    override fun doOperation(requested: OperationRequest): GlTexture {
        // The source is loaded here when the editor has not loaded it yet, as for an export
        // without a shown editor.
        if (loadState.n() == LoadState.SourceType.UNKNOWN) {
            loadState.q()
        }
        val imageSource = loadState.j()
        val bitmap = imageSource?.getBitmap(requested.region, max(requested.getEffectiveScale().toInt(), 1))

        val result = requestedTexture
        result.changeSize(max(requested.getWidth(), 1), max(requested.getHeight(), 1))
        result.bind(true)
        try {
            // Without a decoded source the texture stays clear and the result is incomplete.
            if (bitmap == null) {
                flagAsIncomplete()
            } else {
                sourceTexture.setBitmap(bitmap)
                shape.enable(program)
                program.setInputTexture(sourceTexture)
                shape.draw()
                shape.disable()
            }
        } finally {
            result.unbind()
        }
        sourceTexture.setBitmap(null)
        bitmap?.recycle()
        previewTexture = result
        return result
    }

    companion object {
        /**
         * The texture of the latest load, which the filter previews draw; null before the first.
         */
        @Volatile
        @JvmStatic
        var previewTexture: GlTexture? = null
    }
}
