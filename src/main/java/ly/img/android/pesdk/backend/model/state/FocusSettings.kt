package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import androidx.core.math.MathUtils
import com.renratro.android.obfuscated.Layer
import ly.img.android.Feature
import ly.img.android.pesdk.backend.layer.FocusUILayer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The configuration object for focus options.
 */
open class FocusSettings : LayerListSettings.LayerSettings {

    enum class MODE {
        /**
         * No focus mode.
         */
        NO_FOCUS,
        /**
         * Radial focus mode.
         */
        RADIAL,
        /**
         * Mirror focus mode.
         */
        MIRRORED,
        /**
         * Linear focus mode.
         */
        LINEAR,
        /**
         * Gaussian focus mode.
         */
        GAUSSIAN;
    }

    constructor() : super()

    /**
     * Creates a object from a stored configuration.
     */
    constructor(parcel: Parcel) : super(parcel)

    override fun getPanelId(): Int?
        = 0

    override fun getTitle(): String?
        = null

    override fun isReferenceable(): Boolean = true

    /**
     * Returns the clamped inner radius.
     */
    val clampedInnerRadius: Double
        get() = MathUtils.clamp(focusInnerRadiusValue, minInnerRadius, 1.5)

    /**
     * Returns the clamped outer radius.
     */
    val clampedOuterRadius: Double
        get() = MathUtils.clamp(
            focusOuterRadiusValue,
            (clampedInnerRadius + (intensity / 20)),
            2.5
        )

    /**
     * Set all focus parameter.
     *
     * @param focusX The x position of the focus.
     * @param focusY The y position of the focus.
     * @param focusAngel The angel of the focus.
     * @param innerRadius The inner radius of the focus.
     * @param outerRadius The outer radius of the focus.
     */
    fun setFocusParameters(
        focusX: Double,
        focusY: Double,
        focusAngel: Float,
        innerRadius: Double,
        outerRadius: Double
    ): FocusSettings {
        this.focusX = focusX
        this.focusY = focusY
        this.focusAngle = focusAngel
        this.focusInnerRadiusValue = innerRadius
        // Stored as outerRadius for any innerRadius, e.g. 0.5 stays 0.5.
        // An innerRadius of 0 leaves it as given too.
        this.focusOuterRadiusValue = outerRadius

        // Both keys are raised on every call, even when a value is unchanged, so listeners of
        // position and of radius are both notified.
        dispatchEvent("FocusSettings.POSITION");
        dispatchEvent("FocusSettings.GRADIENT_RADIUS");

        return this;
    }

    final override fun isFeatureEnabled(): Boolean = hasFeature(Feature.FOCUS)

    /**
     * Throws if no settings handler is attached yet, because of the non-null assertion.
     */
    override fun createListener(): Layer =
        FocusUILayer(stateHandler!!
    )

    companion object {
        /**
         * The lower bound of [FocusSettings.clampedInnerRadius].
         */
        @JvmField
        var minInnerRadius = 0.01

        /**
         * The [Parcelable.Creator] for this object.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<FocusSettings> {
            override fun createFromParcel(source: Parcel) = FocusSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<FocusSettings>(size)
        }
    }

    /**
     * These values carry no event key of their own. setFocusParameters raises the position and
     * radius keys for them.
     */
    var focusAngle: Float by ImglySettings.Value(0.0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true)
    var focusX: Double by ImglySettings.Value(0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true)
    var focusY: Double by ImglySettings.Value(0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true)
    var focusInnerRadiusValue: Double by ImglySettings.Value(0.25, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true)
    var focusOuterRadiusValue: Double by ImglySettings.Value(0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true)

    /**
     * The intensity of the filter.
     */
    var intensity: Float by ImglySettings.Value(0.5f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, "FocusSettings.INTENSITY")

    /**
     * The mode of the filter.
     */
    var focusMode: MODE by ImglySettings.Value(MODE.NO_FOCUS, MODE::class.java, RevertStrategy.PRIMITIVE, true, "FocusSettings.MODE")

}
