package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.AnyThread
import com.renratro.android.obfuscated.FrameAsset
import ly.img.android.Feature
import ly.img.android.pesdk.backend.layer.FrameGlLayer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Store and configure the selected frame.
 *
 * @property frameScale The zoom scale of the frame
 * @property groupId The current frame group id
 */
open class FrameSettings : LayerListSettings.LayerSettings {

    constructor() : super()

    /**
     * Creates a object from a stored configuration.
     */
    constructor(parcel: Parcel) : super(parcel)

    override fun getPanelId(): Int?
        = 0

    override fun getTitle(): String?
        = "imgly_tool_frame"

    final override fun isFeatureEnabled(): Boolean = hasFeature(Feature.FRAME)
    override fun isReferenceable(): Boolean = true

    override fun attach(stateHandler: StateHandler) {
        super.attach(stateHandler)
        // Re-reads the delegated values once a state handler is present, since they depend on it.
        takeParcelValues()
    }


    /**
     * The stored frame asset.
     */
    var frameConfigValue: FrameAsset by ImglySettings.Value(FrameAsset.NONE, FrameAsset::class.java, RevertStrategy.PRIMITIVE, true)

    /**
     * The current frame config. Setting it also takes over its scale (if fixed) and its group id.
     */
    var frameConfig: FrameAsset
        get() = frameConfigValue
        set(value) {
            this.frameConfigValue = value
            // A frame without a fixed scale keeps the scale the user already set.
            this.frameScale = if (value.hasFixedScale()) value.scale
            else frameScale
            // The group is taken over so that updateFrameConfig can later look for a matching
            // frame of the same family.
            this.groupId = value.groupId
            dispatchEvent("FrameSettings.FRAME_CONFIG")
        }

    /**
     * Replaces the frame by one of the same group that matches the transform settings,
     * if the current frame does not match them.
     */
    @AnyThread
    fun updateFrameConfig(transformSettings: TransformSettings, config: AssetConfig) {
        val assetSize = transformSettings.aspect
        // Nothing is done for the empty frame, or when the current frame already fits the aspect.
        if (!frameConfigValue.isNone &&
            !frameConfigValue.isMatching(transformSettings.aspect)) {
            val configMap = config.getAssetList(FrameAsset::class.java)
            // Falls back to the first asset of the whole map when no frame of the same group
            // matches. An empty asset map throws here.
            frameConfigValue = configMap
                .firstOrNull {
                    it.groupId == groupId &&
                        it.isMatching(assetSize)
                } ?: configMap.first()
            // Raised only when the frame was actually replaced.
            dispatchEvent("FrameSettings.FRAME_CONFIG")
        }
    }

    /**
     * -1 means no group has been taken over from a frame yet.
     */
    var groupId: Int by ImglySettings.Value(-1, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true)
    var frameScale: Float by ImglySettings.Value(0.2f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, "FrameSettings.FRAME_SCALE")

    override fun getAlpha(): Float
        = frameOpacity

    /**
     * The opacity of the frame.
     */
    var frameOpacity: Float by ImglySettings.Value(1.0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, "FrameSettings.FRAME_OPACITY")


    override fun hashCode(): Int {
        return groupId
    }

    override fun createListener(): FrameGlLayer =
        FrameGlLayer(stateHandler!!,
            this
        )

    companion object {
        /**
         * Default scale.
         */
        @JvmField
        var DEFAULT_SCALE = 1.1f

        /**
         * The [Parcelable.Creator] for this object.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<FrameSettings> {
            override fun createFromParcel(source: Parcel) = FrameSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<FrameSettings>(size)
        }
    }
}
