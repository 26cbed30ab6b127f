/*
 * Holds the state of one text layer: a TextConfig that is reverted by cloning, and a placement
 * made of centre, rotation, text size and box width. Changes inside the TextConfig send nothing by
 * themselves, so callers send CONFIG through notifyTextConfigChanged. Every event this object
 * sends, whether from its own methods or from a holder's set, goes through the overridden
 * dispatchEvent. That method also hands each event to the SettingsEventListeners registered here.
 * setBoxWidth lets the drawing layer report a measured width without touching the rest of the
 * placement.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import android.os.Parcelable
import com.renratro.android.obfuscated.Layer
import com.renratro.android.obfuscated.SettingsEventListener
import com.renratro.android.obfuscated.TextConfig
import java.util.concurrent.CopyOnWriteArraySet
import ly.img.android.Feature
import ly.img.android.pesdk.backend.layer.TextGlLayer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The layer settings of a text: its [TextConfig] and where it stands on the image, as the text
 * layer places it (positions in image pixels, the rotation in degrees).
 */
open class TextLayerSettings : SpriteLayerSettings {
    /**
     * Setting the holder from its null default counts as a change, but this holder lists no
     * events, so nothing is sent.
     */
    constructor(textConfig: TextConfig) : super() {
        textConfigValue = textConfig
    }

    constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextLayerSettings> = object : Parcelable.Creator<TextLayerSettings> {
            override fun createFromParcel(source: Parcel) = TextLayerSettings(source)

            override fun newArray(size: Int) = arrayOfNulls<TextLayerSettings>(size)
        }
    }

    /**
     * CLONE_REVERT makes createSaveState keep a Parcel copy of a Parcelable TextConfig, so later
     * edits to the live object leave saved states as they were.
     */
    private var textConfigValue: TextConfig? by ImglySettings.Value<TextConfig?>(null, TextConfig::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf<String>())
    private var positionXValue: Double by ImglySettings.Value(0.0, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())
    private var positionYValue: Double by ImglySettings.Value(0.0, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())
    private var textSizeValue: Double by ImglySettings.Value(0.0, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())

    /** A negative width means that the text layer has not measured the text yet. */
    private var boxWidthValue: Double by ImglySettings.Value(-1.0, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())
    private var rotationValue: Float by ImglySettings.Value(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())
    private var horizontalMirrored: Boolean by ImglySettings.Value(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())
    private var hasInitialPosition: Boolean by ImglySettings.Value(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())

    /**
     * Copy-on-write, so a listener may add or remove listeners while an event is being delivered
     * without breaking the loop; a listener added twice is called once.
     */
    private val eventListeners = CopyOnWriteArraySet<SettingsEventListener>()

    /** The text, font, alignment and colors; call [notifyTextConfigChanged] after changing them. */
    val textConfig: TextConfig
        get() = textConfigValue!!

    val positionX: Double
        get() = positionXValue

    val positionY: Double
        get() = positionYValue

    val textSize: Double
        get() = textSizeValue

    val boxWidth: Double
        get() = boxWidthValue

    val rotation: Float
        get() = rotationValue

    val isHorizontallyFlipped: Boolean
        get() = horizontalMirrored

    val isPositionInitialized: Boolean
        get() = hasInitialPosition

    /** Places the text: its centre, its rotation in degrees, its size and the width of its box. */
    fun setPosition(x: Double, y: Double, rotation: Float, textSize: Double, boxWidth: Double): TextLayerSettings {
        // Example: setPosition(400.0, 250.0, 0f, 60.0, 320.0) centres the text at 400,250,
        // unrotated, at size 60, in a box 320 pixels wide.
        positionXValue = x
        positionYValue = y
        rotationValue = rotation
        textSizeValue = textSize
        boxWidthValue = boxWidth
        // From here on the box width is no longer the negative "not measured" default, unless the
        // caller passes a negative one.
        hasInitialPosition = true
        dispatchEvent("TextLayerSettings.POSITION")
        dispatchEvent("TextLayerSettings.PLACEMENT_INVALID")
        return this
    }

    /**
     * Sends only BOUNDING_BOX, not PLACEMENT_INVALID, and leaves hasInitialPosition as it is.
     */
    fun setBoxWidth(boxWidth: Double): TextLayerSettings {
        boxWidthValue = boxWidth
        dispatchEvent("TextLayerSettings.BOUNDING_BOX")
        return this
    }

    /** Tells the text layer that the [textConfig] changed. */
    fun notifyTextConfigChanged() {
        dispatchEvent("TextLayerSettings.CONFIG")
    }

    fun addSettingsEventListener(listener: SettingsEventListener) {
        eventListeners.add(listener)
    }

    fun removeSettingsEventListener(listener: SettingsEventListener) {
        eventListeners.remove(listener)
    }

    /**
     * Overriding dispatch here also catches the events that holders send through set, because they
     * call dispatchEvent on their owner; the base dispatch runs first, then the local listeners in
     * the order they were added.
     */
    override fun dispatchEvent(event: String) {
        super.dispatchEvent(event)
        for (listener in eventListeners) {
            listener.onStateChanged(event)
        }
    }

    override fun applyHorizontalFlip(): TextLayerSettings {
        // A toggle, so two horizontal flips cancel out.
        horizontalMirrored = !horizontalMirrored
        dispatchEvent("TextLayerSettings.FLIP_HORIZONTAL")
        dispatchEvent("TextLayerSettings.PLACEMENT_INVALID")
        return this
    }

    /** A vertical flip is a turn by 180 degrees and a horizontal mirror. */
    override fun applyVerticalFlip(): TextLayerSettings {
        // Example: 90 becomes 270 and 270 becomes 90; the Kotlin remainder keeps the sign, so -200
        // becomes -20.
        rotationValue = (rotationValue + 180) % 360
        horizontalMirrored = !horizontalMirrored
        dispatchEvent("TextLayerSettings.FLIP_VERTICAL")
        dispatchEvent("TextLayerSettings.PLACEMENT_INVALID")
        return this
    }

    override fun applyRotation(rotation: Float): TextLayerSettings {
        // Replaces the rotation rather than adding to it.
        rotationValue = rotation
        dispatchEvent("TextLayerSettings.POSITION")
        dispatchEvent("TextLayerSettings.PLACEMENT_INVALID")
        return this
    }

    override fun getLayerPosition(): Int? = 4

    override fun getTitle() = "imgly_tool_text_options"
    override fun getLayerScale() = 1.0f

    /**
     * Needs attached settings, because the state handler is asserted non-null and the call throws
     * without one.
     */
    override fun createListener(): Layer = TextGlLayer(getStateHandler()!!, this)

    /**
     * Always true for every text layer.
     */
    val isSelectable: Boolean
        get() = true

    override fun getHasStickerFeature() = hasFeature(Feature.TEXT)

    override fun isReferenceable(): Boolean = false

    override fun describeContents(): Int = 0
}
