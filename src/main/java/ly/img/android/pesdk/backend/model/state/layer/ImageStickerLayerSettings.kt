package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import android.graphics.ColorMatrix
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import androidx.core.math.MathUtils
import java.util.concurrent.CopyOnWriteArraySet
import com.renratro.android.obfuscated.Layer
import com.renratro.android.obfuscated.SettingsEventListener
import com.renratro.android.obfuscated.StickerAssetGroup
import com.renratro.android.obfuscated.StickerLayer
import com.renratro.android.obfuscated.ColorMatrixFactory.createBrightnessMatrix
import com.renratro.android.obfuscated.ColorMatrixFactory.createContrastMatrix
import com.renratro.android.obfuscated.ColorMatrixFactory.createOpacityMatrix
import com.renratro.android.obfuscated.ColorMatrixFactory.createSaturationMatrix
import ly.img.android.Feature
import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The layer settings for a sticker
 */
open class ImageStickerLayerSettings : SpriteLayerSettings {
    constructor(stickerConfig: ImageStickerAsset) : super() {
        stickerConfigValue = stickerConfig
        variantCount = stickerConfig.variantCount
    }

    /**
     * The color matrix is transient and not read back from the parcel, so it has to be rebuilt
     * from the restored values.
     */
    constructor(parcel: Parcel) : super(parcel) {
        refreshColorMatrix()
    }

    /**
     * Restores the given state and rebuilds the color matrix.
     */
    override fun restoreState(saveState: Settings.SaveState) {
        // The stored color values change on restore, so the derived matrix must follow.
        super.restoreState(saveState)

        // Update some Transient fields
        refreshColorMatrix()
    }

    /**
     * Descripe the status of the tint in this sticker
     */
    enum class TintMode (val id: String){
        NONE("none"),
        SOLID("solid"),
        COLORIZED("colorized")
    }

    companion object {
        /**
         * The minimum scale value of the sticker
         */
        @JvmField
        var minScale = 0.05

        /**
         * The maximum scale value of the sticker
         */
        @JvmField
        var maxScale = 2.5

        @JvmField
        val CREATOR: Parcelable.Creator<ImageStickerLayerSettings> = object : Parcelable.Creator<ImageStickerLayerSettings> {
            override fun createFromParcel(source: Parcel) = ImageStickerLayerSettings(source)

            override fun newArray(size: Int) = arrayOfNulls<ImageStickerLayerSettings>(size)
        }
    }

    /** Color matrix applied before the adjustments. */
    private var extraColorMatrix: ColorMatrix? = null

    /** Color matrix applied after the adjustments. */
    private var postColorMatrix: ColorMatrix? = null

    /**
     * The internal getter of the sticker rotation variable
     */
    private var stickerRotationValue: Float by ImglySettings.Value(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())

    /**
     * The X position of the sticker between 0 and 1 on the image
     */
    private var normalizedX: Double by ImglySettings.Value(0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())

    /**
     * The Y position of the sticker between 0 and 1 on the image
     */
    private var normalizedY: Double by ImglySettings.Value(0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())

    /**
     * The internal getter of the sticker scale variable
     */
    private var stickerSizeValue: Double by ImglySettings.Value(0.75, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())

    /**
     * True if the sticker is horizontal mirrored
     */
    private var horizontalMirrored: Boolean by ImglySettings.Value(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())

    /**
     * The internal getter of the sticker Asset which should only be used internal
     */
    private var stickerConfigValue: ImageStickerAsset? by ImglySettings.Value<ImageStickerAsset?>(null, ImageStickerAsset::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf<String>())

    private val colorMatrixValue: ColorMatrix by ImglySettings.Value<ColorMatrix>(ColorMatrix(), null, RevertStrategy.PRIMITIVE, true, arrayOf<String>())
    private var tintColorValue: Int by ImglySettings.Value(0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())
    private var inkColorValue: Int by ImglySettings.Value(0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())

    private var contrastValue: Float by ImglySettings.Value(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())
    private var brightnessValue: Float by ImglySettings.Value(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())
    private var saturationValue: Float by ImglySettings.Value(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())

    private var opacityValue: Float by ImglySettings.Value(1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())

    /**
     * True if the sticker was at least once placed on the image
     */
    private var hasInitialPosition: Boolean by ImglySettings.Value(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())

    /**
     * The apect of the sticker when the settings instance was serialized
     */
    private var serializeAspect: Double by ImglySettings.Value(1.0, Double::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>())

    private var variant: Int by ImglySettings.Value(0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>())

    /** Number of variants of the selected sticker concept. */
    private var variantCount: Int = 1

    private val eventListeners = CopyOnWriteArraySet<SettingsEventListener>()

    /** The sticker size limited to [minScale] and [maxScale]. */
    val clampedStickerSize: Double
        get() = MathUtils.clamp(stickerSizeValue, minScale, maxScale)

    /** The opacity of the sticker. */
    val opacity: Float get() = opacityValue

    /** The contrast adjustment of the sticker. */
    val contrast: Float
        get() = contrastValue

    /** The brightness adjustment of the sticker. */
    val brightness: Float
        get() = brightnessValue

    /** The saturation adjustment of the sticker. */
    val saturation: Float
        get() = saturationValue

    /**
     * The rotation of the sticker. Given in degrees.
     */
    open val stickerRotation: Float
        get() = stickerRotationValue

    /**
     * The tint color of the sticker.
     */
    open val tintColor: Int
        get() = tintColorValue

    /** The tinting mode.*/
    val tintMode: TintMode
        get() {
            // Tint is checked before ink; the setters keep only one of them non-zero, but restored
            // state could hold both and then SOLID wins.
            return when {
                tintColor != 0 -> {
                    TintMode.SOLID
                }
                inkColor != 0 -> {
                    TintMode.COLORIZED
                }
                else -> TintMode.NONE
            }
        }

    /**
     * The ink color of the sticker.
     */
    open val inkColor: Int get() = inkColorValue

    /** A [ColorMatrix] used to control the displayed colors of the sticker.*/
    open val colorMatrix: ColorMatrix
        get() {
            return colorMatrixValue
        }

    /**
     * The X position of the sticker between 0 and 1.
     */
    open val positionX: Double
        get() = normalizedX

    /**
     * The Y position of the sticker between 0 and 1
     */
    open val positionY: Double
        get() = normalizedY

    /** Returns if the placement of the sticker was initialized.*/
    val isPositionInitialized get() = hasInitialPosition

    /**
     * The scaled height of the sticker in pixel, it depends on the scale factor
     */
    val stickerHeight: Double
        get() = if (serializeAspect < 1) stickerSizeValue else stickerSizeValue / serializeAspect

    /**
     * The scaled width of the sticker in pixel, it depends on the scale factor
     */
    val stickerWidth: Double
        get() = if (serializeAspect < 1) stickerSizeValue * serializeAspect else stickerSizeValue

    /**
     * True if the sticker is horizontal flipped
     */
    open val isHorizontallyFlipped: Boolean
        get() = horizontalMirrored

    /**
     * The sticker configuration of the selected sticker. If the configured asset is a
     * [StickerAssetGroup], the selected variant is returned.
     */
    open var stickerConfig: ImageStickerAsset
        get() {
            val stickerAssetConfig = stickerConfigValue
            return if (stickerAssetConfig is StickerAssetGroup) {
                // When the variant lookup returns null the group asset itself is returned; throws
                // if no config was ever set.
                stickerAssetConfig.getVariantAsset(variant) ?: stickerConfigValue!!
            } else {
                stickerConfigValue!!
            }
        }
        set(rawValue) {
            val newStickerConfig: ImageStickerAsset = resolveAsset(rawValue)
            // True only when switching between GIF and non-GIF formats, because that needs a
            // different layer class built in createListener.
            val changedType =
                stickerConfigValue != null &&
                        newStickerConfig.stickerSource.imageFormat == ImageFileFormat.GIF !=
                        (stickerConfigValue?.stickerSource?.imageFormat == ImageFileFormat.GIF)

            if (changedType) {
                // The current layer is detached and the listener cleared under the lock so a new
                // one is created for the new format once reattached.
                this.notifyDetached()

                lock.lock()
                clearListener()
            }

            stickerConfigValue = newStickerConfig
            variantCount = newStickerConfig.variantCount
            // Keeps the variant index inside the new group's range, e.g. variant 3 with 2 variants
            // becomes 1.
            variant %= newStickerConfig.variantCount

            if (changedType) {
                // Unlock and reattach happen only when the lock was taken above, keeping the lock
                // balanced.
                lock.unlock()
                notifyAttached()
            }
            dispatchEvent("ImageStickerLayerSettings.CONFIG")
        }

    override fun getLayerPosition(): Int? = 4

    override fun getTitle() = "imgly_tool_sticker_options"
    override fun getLayerScale() = 1.0f

    /**
     * This calculates and manages the live layer
     */
    override fun createListener(): Layer {
        // Check if the current configs should be exchanged by a real asset
        val asset = stickerConfigValue?.let { resolveAsset(it) }
        // Replacing the config goes through the setter, so the variant and variant count are
        // updated before the layer is built.
        if (asset != null && asset != stickerConfigValue) {
            stickerConfig = asset
        }
        val image = stickerConfig.stickerSource

        // Animated GIF stickers are only built for VESDK and only when the animated layer class is
        // on the classpath; loaded by reflection so the module stays optional.
        if (image.imageFormat == ImageFileFormat.GIF && getProduct() == IMGLYProduct.VESDK) {
            try {
                val clazz = Class.forName("ly.img.android.pesdk.backend.layer.AnimatedStickerGlLayer")
                return clazz.getConstructor(StateHandler::class.java, ImageStickerLayerSettings::class.java)
                    .newInstance(getStateHandler()!!, this) as Layer
            } catch (ignore: ClassNotFoundException) {
                // Falls through to the static StickerLayer, which shows the GIF without animation.
                Log.w(
                    "IMGLY",
                    "We have detected a GIF sticker but the module `backend:sticker-animated` is not included, " +
                            "the sticker will be displayed without animation."
                )
            }
        }

        return StickerLayer(getStateHandler()!!, this)
    }

    /**
     * Rebuilds the color matrix from the tint, ink and adjustment values
     */
    private fun refreshColorMatrix() {
        // Start from identity each time, so the result depends only on the current tint, ink and
        // adjustment values and repeated calls do not stack.
        colorMatrixValue.reset()

        // Tint takes precedence over ink: when both are non-zero only the solid tint is applied,
        // matching the order used by tintMode.
        if (tintColor != Color.TRANSPARENT) {
            val red = Color.red(tintColor).toFloat()
            val green = Color.green(tintColor).toFloat()
            val blue = Color.blue(tintColor).toFloat()
            val alpha = Color.alpha(tintColor) / 255f
            // The RGB rows ignore the source color and take the tint channels (0..255) as constant
            // offsets, so every pixel becomes the tint color; alpha is the source alpha times the
            // tint alpha, e.g. tint alpha 128 gives about 0.5 of the sticker's own alpha.
            val colorInverter =
                ColorMatrix(
                    floatArrayOf(
                        0f, 0f, 0f, 0f, red,
                        0f, 0f, 0f, 0f, green,
                        0f, 0f, 0f, 0f, blue,
                        0f, 0f, 0f, alpha, 0f
                    )
                )

            val saturationZeroMatrix = ColorMatrix()
            // Desaturating first makes the grey luminance available, but the following matrix
            // discards RGB input anyway; only the alpha row carries through the concatenation.
            saturationZeroMatrix.setSaturation(0f)
            saturationZeroMatrix.postConcat(colorInverter)
            colorMatrixValue.postConcat(saturationZeroMatrix)
        } else if (inkColor != 0) {
            val colorMatrix = ColorMatrix()

            // The sticker is turned grey first so the per-channel scale below colors it by
            // luminance, e.g. ink red 255, green 0 keeps only the red channel at the grey level.
            colorMatrixValue.setSaturation(0f)

            // Ink channels are normalized to 0..1 because they are used as multipliers here,
            // unlike the tint which is used as an additive offset.
            val red = Color.red(inkColor) / 255f
            val green = Color.green(inkColor) / 255f
            val blue = Color.blue(inkColor) / 255f
            val alpha = Color.alpha(inkColor) / 255f
            colorMatrixValue.postConcat(
                ColorMatrix(
                    floatArrayOf(
                        red, 0f, 0f, 0f, 0f,
                        0f, green, 0f, 0f, 0f,
                        0f, 0f, blue, 0f, 0f,
                        0f, 0f, 0f, alpha, 0f
                    )
                )
            )
            // This matrix is still identity, so the concatenation leaves the result unchanged.
            colorMatrixValue.postConcat(colorMatrix)
        }

        if (extraColorMatrix != null) {
            colorMatrixValue.postConcat(extraColorMatrix)
        }
        // Order matters because each postConcat applies after the previous matrices: extra matrix,
        // then saturation, contrast, brightness, opacity, then the post matrix last.
        colorMatrixValue.postConcat(createSaturationMatrix(saturation))
        colorMatrixValue.postConcat(createContrastMatrix(contrast))
        colorMatrixValue.postConcat(createBrightnessMatrix(brightness))
        colorMatrixValue.postConcat(createOpacityMatrix(opacity))

        if (postColorMatrix != null) {
            colorMatrixValue.postConcat(postColorMatrix)
        }

        // Renderers listen for this event; it is sent on every rebuild, also after restoring from
        // a parcel or a save state.
        dispatchEvent("ImageStickerLayerSettings.COLOR_FILTER")
    }

    /**
     * This set the tint color
     */
    fun setTintColor(color: Int) {
        tintColorValue = color
        // Tint and ink are exclusive; setting one clears the other so tintMode stays unambiguous.
        inkColorValue = 0
        dispatchEvent("ImageStickerLayerSettings.SOLID_COLOR")
        dispatchEvent("ImageStickerLayerSettings.SOLID_COLOR")
        refreshColorMatrix()
    }

    /**
     * This set the ink color
     */
    fun setInkColor(color: Int) {
        inkColorValue = color
        // Clearing the tint is required here because refreshColorMatrix checks the tint first and
        // would ignore the ink otherwise.
        tintColorValue = 0
        dispatchEvent("ImageStickerLayerSettings.COLORIZE_COLOR")
        dispatchEvent("ImageStickerLayerSettings.COLORIZE_COLOR")
        refreshColorMatrix()
    }

    /**
     * This set the brightness
     */
    fun setBrightness(brightness: Float) {
        brightnessValue = brightness
        refreshColorMatrix()
    }

    /**
     *  This set the contrast
     */
    fun setContrast(contrast: Float) {
        contrastValue = contrast
        refreshColorMatrix()
    }

    /**
     * This set the saturation
     */
    fun setSaturation(saturation: Float) {
        saturationValue = saturation
        refreshColorMatrix()
    }

    /**
     * This set the opacity
     */
    fun setOpacity(opacity: Float) {
        opacityValue = opacity
        refreshColorMatrix()
    }

    /**
     * This enabled or disables the horizontal flip
     */
    override fun applyHorizontalFlip(): ImageStickerLayerSettings {
        horizontalMirrored = !horizontalMirrored
        dispatchEvent("ImageStickerLayerSettings.FLIP_HORIZONTAL")
        dispatchEvent("ImageStickerLayerSettings.PLACEMENT_INVALID")
        return this
    }

    /**
     * This enabled or disables the vertical flip
     */
    override fun applyVerticalFlip(): ImageStickerLayerSettings {
        // A vertical flip is a 180 degree rotation plus a horizontal mirror, e.g. rotation 90
        // becomes 270 and the mirror flag toggles.
        stickerRotationValue = (stickerRotationValue + 180) % 360
        horizontalMirrored = !horizontalMirrored
        dispatchEvent("ImageStickerLayerSettings.FLIP_VERTICAL")
        dispatchEvent("ImageStickerLayerSettings.PLACEMENT_INVALID")
        return this
    }

    /**
     * This sets the rotation of the sticker
     */
    override fun applyRotation(rotation: Float): ImageStickerLayerSettings {
        stickerRotationValue = rotation
        dispatchEvent("ImageStickerLayerSettings.POSITION")
        dispatchEvent("ImageStickerLayerSettings.PLACEMENT_INVALID")
        return this
    }

    /**
     * - Sets the place of the sticker in the image.
     * - x: Must be between 0 and 1 this is from left to right.
     * - y: Must be between 0 and 1 this is from top to bottom.
     */
    open fun placeSticker(x: Double, y: Double, rotation: Float, size: Double): ImageStickerLayerSettings {
        normalizedX = x
        normalizedY = y
        stickerSizeValue = size
        stickerRotationValue = rotation

        hasInitialPosition = true
        dispatchEvent("ImageStickerLayerSettings.POSITION")
        dispatchEvent("ImageStickerLayerSettings.PLACEMENT_INVALID")
        return this
    }

    /**
     * Sets the aspect (width to height) of the sticker's image, as the sticker layer measured it.
     */
    fun setStickerAspect(aspect: Double) {
        serializeAspect = aspect
    }

    fun addSettingsEventListener(listener: SettingsEventListener) {
        eventListeners.add(listener)
    }

    fun removeSettingsEventListener(listener: SettingsEventListener) {
        eventListeners.remove(listener)
    }

    override fun dispatchEvent(event: String) {
        super.dispatchEvent(event)
        // The listener set is made after the superclass constructor, which may already dispatch.
        @Suppress("SENSELESS_COMPARISON")
        if (eventListeners != null) {
            for (listener in eventListeners) {
                listener.onStateChanged(event)
            }
        }
    }

    /** True if the sticker has multiple variant of the selected sticker concept. */
    fun hasVariants(): Boolean {
        return variantCount > 1
    }

    /**
     * This method switched the variant of the selected sticker. Not all stickers have one
     * variant they may be multiple collected in a [StickerAssetGroup]. if this are there we
     * can send the next variant in the collection.
     */
    fun cycleVariant() {
        // Wraps to the first variant after the last, e.g. with 3 variants 2 becomes 0.
        variant = (variant + 1) % variantCount
        dispatchEvent("ImageStickerLayerSettings.CONFIG")
    }

    /**
     * If the given asset belongs to a group in the internal assets library, that group is
     * returned and the matching variant is selected.
     *
     * @param asset the sticker config
     * @return the configuration for the sticker
     */
    private fun resolveAsset(asset: ImageStickerAsset): ImageStickerAsset {
        val id = asset.groupId

        if (id != null) {
            // Only assets with a group id are looked up; the group is found in the AssetConfig of
            // the current state handler.
            val assetConfig = getStateModel(AssetConfig::class.java)
            val existingAsset = assetConfig.findAsset(ImageStickerAsset::class.java, id)

            // If we have a group check if it has the asset variant
            if (existingAsset is StickerAssetGroup) {
                for (i in 0 until existingAsset.variantCount) {
                    val childAsset = existingAsset.getVariantAsset(i)
                    // Selecting the matching index as a side effect keeps the stickerConfig getter
                    // returning the same child the caller passed in.
                    if (childAsset.id == asset.id) {
                        variant = i
                        return existingAsset
                    }
                }
            }
        }

        // Returned unchanged when there is no group id, the group is not registered, or no variant
        // matches.
        return asset
    }

    /** Returns `true` as this layer setting can be selected on scene editing.*/
    val isSelectable: Boolean
        get() = true

    override fun getHasStickerFeature() = hasFeature(Feature.STICKER)

    /** Returns `false` as this layer setting can not be in right menu list on scene editing.*/
    override fun isReferenceable(): Boolean
        = false

    override fun describeContents(): Int = 0
}
