/*
 * Settings holding a single integer radius value, defaulting to 0, with a Parcelable creator for
 * restoring instances.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The parcel defaults to null, so this one constructor serves both fresh creation and the CREATOR
 * restore path.
 */
class CropMaskSettings(parcel: Parcel? = null) : ImglySettings(parcel) {
    private val radius: ImglySettings.Value<Int> = ImglySettings.Value(
            0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("CropMaskSettings.RADIUS"))

    companion object {
        // @JvmField exposes CREATOR as a static field, as Parcelable requires.
        @JvmField
        val CREATOR = object : Parcelable.Creator<CropMaskSettings> {
            override fun createFromParcel(parcel: Parcel) = CropMaskSettings(parcel)
            override fun newArray(size: Int): Array<CropMaskSettings?> = arrayOfNulls(size)
        }
    }
}
