/*
 * Describes an overlay layer through three stored values: asset, blend mode and intensity. Each is
 * an ImglySettings.Value with a default, the class of the stored type, RevertStrategy.PRIMITIVE
 * and one event name string. The settings can be rebuilt from a Parcel through CREATOR. When a
 * listener is needed, they build an OverlayGlLayer tied to the state handler they are attached to.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.FloatRange
import com.renratro.android.obfuscated.Angles
import com.renratro.android.obfuscated.OverlayAsset
import ly.img.android.Feature
import ly.img.android.pesdk.backend.layer.OverlayGlLayer
import ly.img.android.pesdk.backend.model.constant.BlendMode
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class OverlaySettings : LayerListSettings.LayerSettings {

    internal constructor() : super()

    constructor(parcel: Parcel) : super(parcel)

    var overlayAsset: OverlayAsset by ImglySettings.Value(
        OverlayAsset.NONE,
        OverlayAsset::class.java,
        RevertStrategy.PRIMITIVE, true, arrayOf("OverlaySettings.BACKDROP")
    )

    var blendMode: BlendMode by ImglySettings.Value(
        BlendMode.NORMAL,
        BlendMode::class.java,
        RevertStrategy.PRIMITIVE, true, arrayOf("OverlaySettings.BLEND_MODE")
    )

    /**
     * Assigning this property directly skips the clamp that a() applies, so only a() keeps the
     * value inside 0 to 1; the default 0.5 already lies in that range.
     */
    var overlayIntensity: Float by ImglySettings.Value(
        0.5f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true, arrayOf("OverlaySettings.INTENSITY")
    )

    fun J(): Float = overlayIntensity

    override fun getPanelId(): Int? = EditorShowState.defaultCanvasMode

    /**
     * Sets the intensity, clamped to the range 0 to 1.
     */
    fun a(@FloatRange(from = 0.0, to = 1.0) intensity: Float) {
        // With the bounds 0f and 1f, a(1.4f) stores 1.0, a(-0.2f) stores 0.0 and a(0.3f) stores
        // 0.3 unchanged.
        overlayIntensity = Angles.clamp(intensity, 0f, 1f)
    }

    override fun getTitle(): String? = null

    override fun getAlpha(): Float = 1F

    override fun isReferenceable(): Boolean = true

    /**
     * Declared final, so subclasses cannot change which feature flag enables overlays.
     */
    final override fun isFeatureEnabled(): Boolean = hasFeature(Feature.OVERLAY)

    override fun createListener(): OverlayGlLayer {
        // The !! throws a NullPointerException if these settings are not yet attached to a state
        // handler, so call this only after attachment.
        return OverlayGlLayer(stateHandler!!, this)
    }

    /**
     * Left empty, so calling it on an overlay changes nothing.
     */
    override fun bringToFront() {
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OverlaySettings> = object : Parcelable.Creator<OverlaySettings> {
            override fun createFromParcel(source: Parcel) = OverlaySettings(source)
            override fun newArray(size: Int) = arrayOfNulls<OverlaySettings?>(size)
        }
    }
}
