package ly.img.android.pesdk.backend.decoder.vector

import android.content.Context
import android.graphics.Canvas

import com.renratro.android.obfuscated.ImageSize
import com.renratro.android.obfuscated.StateHandlerHolder

import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

abstract class CanvasDecoderDrawable(
    val context: Context? = null
) : StateHandlerHolder {
    final override lateinit var stateHandler: StateHandler

    /**
     * Binding from the context is best effort: any exception is ignored and stateHandler stays
     * uninitialized.
     */
    init {
        if (context != null) {
            try {
                stateHandler = StateHandler.findInViewContext(context)
            } catch (ignore: Exception) { }
        }
    }

    /**
     * Bind this Drawable to an [StateHandler].
     *
     * @param stateHandler The StateHandler the Drawable should be bind to.
     */
    override fun bindStateHandler(stateHandler: StateHandler) = super.bindStateHandler(stateHandler)

    /**
     * Reference to current [AssetConfig].
     * You can only access it after [bindStateHandler].
     */
    val assets: AssetConfig by lazy { stateHandler.getStateModel(AssetConfig::class.java) }

    /**
     * Calculate the real drawable size in pixel.
     *
     * @return The size of the drawing
     */
    abstract fun calculateSize(): ImageSize

    /**
     * The actual drawable function
     *
     * @param canvas the Canvas that should be drawn
     */
    abstract fun draw(canvas: Canvas)

    /**
     * Computed once on first access; later changes inside calculateSize are not picked up by this
     * instance.
     */
    val size: ImageSize by lazy { calculateSize() }
}
