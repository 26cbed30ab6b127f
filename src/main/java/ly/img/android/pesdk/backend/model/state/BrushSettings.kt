/*
 * Holds the state of a brush painting layer: size, hardness, an optional color and the Painting,
 * each kept in an ImglySettings.Value delegate with a default value. brushData bundles the values
 * into a Brush and takes the color from colorOrDefault. When the instance is attached to a
 * StateHandler, it runs onBind. createListener builds a PaintGlLayer from the state handler, so
 * attach must come first.
 */
package ly.img.android.pesdk.backend.model.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import com.renratro.android.obfuscated.Brush
import com.renratro.android.obfuscated.Layer
import ly.img.android.Feature
import ly.img.android.pesdk.backend.brush.models.Painting
import ly.img.android.pesdk.backend.layer.PaintGlLayer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

open class BrushSettings : LayerListSettings.LayerSettings {
    private val sizeSetting: ImglySettings.Value<Float> = ImglySettings.Value(
        0.05f, Float::class.javaObjectType, RevertStrategy.NONE, false, arrayOf("BrushSettings.SIZE")
    )
    private val hardnessSetting: ImglySettings.Value<Float> = ImglySettings.Value(
        0.5f, Float::class.javaObjectType, RevertStrategy.NONE, false, arrayOf("BrushSettings.HARDNESS")
    )
    private val colorSetting: ImglySettings.Value<Int?> = ImglySettings.Value(
        null, Int::class.javaObjectType, RevertStrategy.NONE, false, arrayOf("BrushSettings.COLOR")
    )
    /**
     * Unlike the other settings, the painting uses the REVERTIBLE_INTERFACE strategy, sets the
     * flag to true and has no key names.
     */
    private val paintingSetting: ImglySettings.Value<Painting> = ImglySettings.Value(
        Painting(), Painting::class.java, RevertStrategy.REVERTIBLE_INTERFACE, true, arrayOf<String>()
    )

    var brushSize: Float by sizeSetting

    var brushHardness: Float by hardnessSetting

    var brushColorValue: Int? by colorSetting

    var painting: Painting by paintingSetting

    constructor() {
        // Each instance created this way gets its own new Painting, replacing the default one.
        painting = Painting()
    }

    protected constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BrushSettings> {
            override fun createFromParcel(source: Parcel): BrushSettings = BrushSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<BrushSettings>(size)
        }

        // This value is shared by every instance, so changing it changes colorOrDefault for each
        // brush that has no color of its own.
        var defaultColorValue:Int = Color.WHITE
    }

    override fun getTitle(): String = "imgly_tool_brush"
    override fun getAlpha(): Float = 1.0f
    override fun isReferenceable(): Boolean = true
    override fun getPanelId(): Int? = 2

    /**
     * With the defaults and no color set, this gives Brush(0.05f widened to double, 0.5,
     * Color.WHITE).
     */
    val brushData: Brush
        get() = Brush(brushSize.toDouble(), brushHardness.toDouble(), colorOrDefault)

    val colorOrDefault: Int
        get() = if (brushColorValue == null) defaultColorValue else brushColorValue!!

    val hasColor get() = brushColorValue != null

    fun setColor(color: Int) {
        this.brushColorValue = color
    }

    fun hasPaintChunks(): Boolean {
        val paintChunks = painting.chunks
        // The chunk list is locked while its size is read, and the finally block unlocks it even
        // though the return happens inside try.
        paintChunks.lock()
        try {
            return paintChunks.size > 0
        } finally {
            paintChunks.unlock()
        }
    }

    final override fun isFeatureEnabled(): Boolean = hasFeature(Feature.BRUSH)

    /**
     * This throws a NullPointerException if the settings have not been attached, because
     * stateHandler is still null.
     */
    override fun createListener(): Layer = PaintGlLayer(
        stateHandler!!,
        this
    )

    override fun attach(stateHandler: StateHandler) {
        super.attach(stateHandler)
        // onBind runs only after the superclass attach has finished.
        onBind()
    }
}
