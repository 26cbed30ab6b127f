/*
 * Holds the state of one text design layer in value holders, so each change sends its events,
 * takes part in the save state and travels through the Parcel that ImglySettings writes. The
 * public properties read and write those holders directly. The placement is read-only from outside
 * and changes only through setPosition and the flip and rotation overrides. These set several
 * holders at once, then send a POSITION or FLIP event followed by PLACEMENT_INVALID.
 * createListener builds the TextDesignGlLayer that draws from these settings, and textDesign must
 * hold a design, from the first constructor or the Parcel, before anything reads it.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import com.renratro.android.obfuscated.Layer
import ly.img.android.Feature
import ly.img.android.pesdk.backend.layer.TextDesignGlLayer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.text_design.layout.TextDesign

/**
 * The layer settings of a text design: the design that lays the text out, the text, its colour,
 * the seed of the design's random choices, and where it stands on the image (positions in image
 * pixels, the rotation in degrees).
 */
open class TextDesignLayerSettings : SpriteLayerSettings {
    /**
     * Setting the holder counts as a change from its null default, so the holder asks
     * dispatchEvent to send TextDesignLayerSettings.CONFIG.
     */
    constructor(textDesign: TextDesign) : super() {
        textDesignValue = textDesign
    }

    /**
     * ImglySettings only stores the parcelled values here; the holders get them on their first get
     * or set.
     */
    constructor(parcel: Parcel) : super(parcel)

    companion object {
        // Android finds the creator through this static field, which @JvmField exposes as a plain
        // Java field.
        @JvmField
        val CREATOR: Parcelable.Creator<TextDesignLayerSettings> = object : Parcelable.Creator<TextDesignLayerSettings> {
            override fun createFromParcel(source: Parcel) = TextDesignLayerSettings(source)

            override fun newArray(size: Int) = arrayOfNulls<TextDesignLayerSettings>(size)
        }
    }

    /**
     * Every holder here is revertible with PRIMITIVE, so createSaveState keeps the value itself;
     * design, text, seed and padding share the CONFIG event, which set sends only when the value
     * really changes.
     */
    private var textDesignValue: TextDesign? by ImglySettings.Value<TextDesign?>(null, TextDesign::class.java, RevertStrategy.PRIMITIVE, true, arrayOf("TextDesignLayerSettings.CONFIG"))
    private var textValue: String by ImglySettings.Value("", String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf("TextDesignLayerSettings.CONFIG"))
    /**
     * The colour alone sends COLOR, so a colour change can be told apart from a change that needs
     * a new layout.
     */
    private var colorValue: Int by ImglySettings.Value(Color.WHITE, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TextDesignLayerSettings.COLOR"))
    private var seedValue: Long by ImglySettings.Value(0L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TextDesignLayerSettings.CONFIG"))
    private var invertedValue: Boolean by ImglySettings.Value(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TextDesignLayerSettings.INVERT"))
    private var paddingValue: Double by ImglySettings.Value(0.0, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TextDesignLayerSettings.CONFIG"))
    /**
     * The placement holders send no events of their own; the methods that change them send the
     * events after every value is set, so a listener never sees half a placement.
     */
    private var positionXValue: Double by ImglySettings.Value(0.0, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())
    private var positionYValue: Double by ImglySettings.Value(0.0, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())
    private var widthValue: Double by ImglySettings.Value(0.0, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())
    private var rotationValue: Float by ImglySettings.Value(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())
    private var horizontalMirrored: Boolean by ImglySettings.Value(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())
    /**
     * Stays false until setPosition runs, so a design that still needs its first placement can be
     * recognised.
     */
    private var hasInitialPosition: Boolean by ImglySettings.Value(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())

    /**
     * Throws a NullPointerException while no design is set, because the holder's default is null.
     */
    var textDesign: TextDesign
        get() = textDesignValue!!
        set(value) {
            textDesignValue = value
        }

    var text: String
        get() = textValue
        set(value) {
            textValue = value
        }

    var color: Int
        get() = colorValue
        set(value) {
            colorValue = value
        }

    /** The seed of the design's random choices: a new seed lays the same text out anew. */
    var seed: Long
        get() = seedValue
        set(value) {
            seedValue = value
        }

    var isInverted: Boolean
        get() = invertedValue
        set(value) {
            invertedValue = value
        }

    var padding: Double
        get() = paddingValue
        set(value) {
            paddingValue = value
        }

    val positionX: Double
        get() = positionXValue

    val positionY: Double
        get() = positionYValue

    val width: Double
        get() = widthValue

    val rotation: Float
        get() = rotationValue

    val isHorizontallyFlipped: Boolean
        get() = horizontalMirrored

    val isPositionInitialized: Boolean
        get() = hasInitialPosition

    /** Places the design: its centre, its rotation in degrees and its width. */
    fun setPosition(x: Double, y: Double, rotation: Float, width: Double): TextDesignLayerSettings {
        // Example: setPosition(500.0, 300.0, 45f, 800.0) centres the design at 500,300, turns it
        // by 45 degrees and makes it 800 pixels wide.
        positionXValue = x
        positionYValue = y
        rotationValue = rotation
        widthValue = width
        hasInitialPosition = true
        // Both events go out even when the values did not change, because the placement holders
        // compare nothing on their behalf.
        dispatchEvent("TextDesignLayerSettings.POSITION")
        dispatchEvent("TextDesignLayerSettings.PLACEMENT_INVALID")
        return this
    }

    override fun applyHorizontalFlip(): TextDesignLayerSettings {
        // A toggle, so two horizontal flips bring the design back to where it started.
        horizontalMirrored = !horizontalMirrored
        dispatchEvent("TextDesignLayerSettings.FLIP_HORIZONTAL")
        dispatchEvent("TextDesignLayerSettings.PLACEMENT_INVALID")
        return this
    }

    /** A vertical flip is a turn by 180 degrees and a horizontal mirror. */
    override fun applyVerticalFlip(): TextDesignLayerSettings {
        // Example: 270 becomes 450 % 360 = 90; the Kotlin remainder keeps the sign, so -200
        // becomes -20.
        rotationValue = (rotationValue + 180) % 360
        horizontalMirrored = !horizontalMirrored
        dispatchEvent("TextDesignLayerSettings.FLIP_VERTICAL")
        dispatchEvent("TextDesignLayerSettings.PLACEMENT_INVALID")
        return this
    }

    override fun applyRotation(rotation: Float): TextDesignLayerSettings {
        // Replaces the rotation rather than adding to it.
        rotationValue = rotation
        dispatchEvent("TextDesignLayerSettings.POSITION")
        dispatchEvent("TextDesignLayerSettings.PLACEMENT_INVALID")
        return this
    }

    /**
     * The same position as TextLayerSettings returns.
     */
    override fun getLayerPosition(): Int? = 4

    override fun getTitle() = "imgly_tool_text_design_options"
    override fun getLayerScale() = 1.0f

    /**
     * Needs attached settings, because the state handler is asserted non-null and the call throws
     * without one.
     */
    override fun createListener(): Layer = TextDesignGlLayer(getStateHandler()!!, this)

    /**
     * Ties the layer to the TEXT_DESIGN feature, as TextLayerSettings ties its layer to TEXT.
     */
    override fun getHasStickerFeature() = hasFeature(Feature.TEXT_DESIGN)

    override fun isReferenceable(): Boolean = false

    override fun describeContents(): Int = 0
}
