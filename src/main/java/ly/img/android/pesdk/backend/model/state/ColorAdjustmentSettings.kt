/*
 * Holds twelve float color adjustments whose values live in ImglySettings.Value holders rather
 * than in backing fields. Each public property reads and writes through its holder, passing this
 * object and the matching reference from delegatedProperties. The holder, the property and the
 * index must therefore stay aligned. Gamma starts at 1.0 and the rest at 0, and reset writes those
 * same defaults back through the setters. Instances are rebuilt from a Parcel through the CREATOR
 * companion.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import kotlin.reflect.KProperty
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Open for subclassing; the empty constructor builds a fresh instance and the Parcel constructor
 * hands its input to ImglySettings.
 */
open class ColorAdjustmentSettings : ImglySettings {

    /**
     * Gamma is the only adjustment whose neutral default is 1.0 rather than 0. Every holder lists
     * its own key plus the shared ColorAdjustmentSettings.PREVIEW_DIRTY key. It also uses the
     * boxed java.lang.Float class from Float::class.javaObjectType and RevertStrategy.PRIMITIVE.
     */
    @JvmField
    val gammaDelegate: ImglySettings.Value<Float> = ImglySettings.Value(
            1.0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.GAMMA", "ColorAdjustmentSettings.PREVIEW_DIRTY"))

    /**
     * Same pattern as gamma but with a default of 0; the remaining holders below differ only in
     * their own key string.
     */
    @JvmField
    val blacksDelegate: ImglySettings.Value<Float> = ImglySettings.Value(
            0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.BLACKS", "ColorAdjustmentSettings.PREVIEW_DIRTY"))
    @JvmField
    val whitesDelegate: ImglySettings.Value<Float> = ImglySettings.Value(
            0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.WHITES", "ColorAdjustmentSettings.PREVIEW_DIRTY"))
    @JvmField
    val shadowDelegate: ImglySettings.Value<Float> = ImglySettings.Value(
            0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.SHADOW", "ColorAdjustmentSettings.PREVIEW_DIRTY"))
    @JvmField
    val clarityDelegate: ImglySettings.Value<Float> = ImglySettings.Value(
            0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.CLARITY", "ColorAdjustmentSettings.PREVIEW_DIRTY"))
    @JvmField
    val exposureDelegate: ImglySettings.Value<Float> = ImglySettings.Value(
            0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.EXPOSURE", "ColorAdjustmentSettings.PREVIEW_DIRTY"))
    @JvmField
    val contrastDelegate: ImglySettings.Value<Float> = ImglySettings.Value(
            0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.CONTRAST", "ColorAdjustmentSettings.PREVIEW_DIRTY"))
    @JvmField
    val highlightDelegate: ImglySettings.Value<Float> = ImglySettings.Value(
            0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.HIGHLIGHT", "ColorAdjustmentSettings.PREVIEW_DIRTY"))
    @JvmField
    val sharpnessDelegate: ImglySettings.Value<Float> = ImglySettings.Value(
            0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.SHARPNESS", "ColorAdjustmentSettings.PREVIEW_DIRTY"))
    @JvmField
    val saturationDelegate: ImglySettings.Value<Float> = ImglySettings.Value(
            0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.SATURATION", "ColorAdjustmentSettings.PREVIEW_DIRTY"))
    @JvmField
    val brightnessDelegate: ImglySettings.Value<Float> = ImglySettings.Value(
            0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.BRIGHTNESS", "ColorAdjustmentSettings.PREVIEW_DIRTY"))
    @JvmField
    val temperatureDelegate: ImglySettings.Value<Float> = ImglySettings.Value(
            0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.TEMPERATURE", "ColorAdjustmentSettings.PREVIEW_DIRTY"))

    /**
     * Final, so subclasses cannot change it: these settings count as enabled only when hasFeature
     * reports Feature.ADJUSTMENTS.
     */
    final override fun isFeatureEnabled(): Boolean = hasFeature(Feature.ADJUSTMENTS)

    /**
     * Index 0 must be the gamma entry of delegatedProperties. Each accessor below uses the next
     * index, up to 11 for temperature, matching that array's order, so reordering either side
     * pairs a holder with the wrong property.
     */
    var gamma: Float
        set(value) = gammaDelegate.setValue(this, delegatedProperties[0], value)
        get() = gammaDelegate.getValue(this, delegatedProperties[0])

    var blacks: Float
        set(value) = blacksDelegate.setValue(this, delegatedProperties[1], value)
        get() = blacksDelegate.getValue(this, delegatedProperties[1])

    var whites: Float
        set(value) = whitesDelegate.setValue(this, delegatedProperties[2], value)
        get() = whitesDelegate.getValue(this, delegatedProperties[2])

    var shadow: Float
        set(value) = shadowDelegate.setValue(this, delegatedProperties[3], value)
        get() = shadowDelegate.getValue(this, delegatedProperties[3])

    var clarity: Float
        set(value) = clarityDelegate.setValue(this, delegatedProperties[4], value)
        get() = clarityDelegate.getValue(this, delegatedProperties[4])

    var exposure: Float
        set(value) = exposureDelegate.setValue(this, delegatedProperties[5], value)
        get() = exposureDelegate.getValue(this, delegatedProperties[5])

    var contrast: Float
        set(value) = contrastDelegate.setValue(this, delegatedProperties[6], value)
        get() = contrastDelegate.getValue(this, delegatedProperties[6])

    var highlight: Float
        set(value) = highlightDelegate.setValue(this, delegatedProperties[7], value)
        get() = highlightDelegate.getValue(this, delegatedProperties[7])

    var sharpness: Float
        set(value) = sharpnessDelegate.setValue(this, delegatedProperties[8], value)
        get() = sharpnessDelegate.getValue(this, delegatedProperties[8])

    var saturation: Float
        set(value) = saturationDelegate.setValue(this, delegatedProperties[9], value)
        get() = saturationDelegate.getValue(this, delegatedProperties[9])

    var brightness: Float
        set(value) = brightnessDelegate.setValue(this, delegatedProperties[10], value)
        get() = brightnessDelegate.getValue(this, delegatedProperties[10])

    /**
     * Index 11 is the twelfth element, so delegatedProperties must hold exactly twelve references
     * in this order, or this accessor fails with an out-of-bounds index.
     */
    var temperature: Float
        set(value) = temperatureDelegate.setValue(this, delegatedProperties[11], value)
        get() = temperatureDelegate.getValue(this, delegatedProperties[11])

    constructor() {}

    /**
     * Used by CREATOR.createFromParcel to rebuild an instance from a Parcel.
     */
    constructor(parcel: Parcel) : super(parcel)

    /**
     * Writes each default through its setter rather than the holders directly, so every change
     * passes through setValue with the right property reference. The values must match the
     * defaults given to the holders: gamma goes back to 1.0 and all eleven others go back to 0.
     */
    fun reset() {
        gamma = 1.0f
        blacks = 0f
        whites = 0f
        shadow = 0f
        clarity = 0f
        exposure = 0f
        contrast = 0f
        highlight = 0f
        sharpness = 0f
        saturation = 0f
        brightness = 0f
        temperature = 0f
    }

    /**
     * Naming the companion CREATOR makes Kotlin expose it to Java as a static CREATOR field, which
     * is where Android's Parcelable machinery looks for the creator.
     */
    companion object CREATOR : Parcelable.Creator<ColorAdjustmentSettings> {
        override fun createFromParcel(parcel: Parcel) = ColorAdjustmentSettings(parcel)
        /**
         * Returns an array of the requested size filled with nulls.
         */
        override fun newArray(size: Int): Array<ColorAdjustmentSettings?> = arrayOfNulls(size)

        // Property references handed to the value holders, in the order of the properties above.
        @JvmField
        val delegatedProperties: Array<KProperty<*>> = arrayOf(
                ColorAdjustmentSettings::gamma,
                ColorAdjustmentSettings::blacks,
                ColorAdjustmentSettings::whites,
                ColorAdjustmentSettings::shadow,
                ColorAdjustmentSettings::clarity,
                ColorAdjustmentSettings::exposure,
                ColorAdjustmentSettings::contrast,
                ColorAdjustmentSettings::highlight,
                ColorAdjustmentSettings::sharpness,
                ColorAdjustmentSettings::saturation,
                ColorAdjustmentSettings::brightness,
                ColorAdjustmentSettings::temperature
        )
    }
}
