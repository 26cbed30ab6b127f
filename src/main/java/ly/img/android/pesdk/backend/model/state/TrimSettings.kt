/*
 * Stores a trim range for the TRIM feature as two Long values in nanoseconds. Each value is an
 * ImglySettings.Value with RevertStrategy.PRIMITIVE and its own event name.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class TrimSettings internal constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
    override fun isFeatureEnabled(): Boolean = hasFeature(Feature.TRIM)

    var startTimeInNanoseconds: Long by ImglySettings.Value(
        0L,
        Long::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf("TrimSettings.START_TIME")
    )

    /**
     * With the defaults 0 and -1, an untouched range has its end below its start.
     */
    var endTimeInNanoseconds: Long by ImglySettings.Value(
        -1L,
        Long::class.javaObjectType,
        RevertStrategy.PRIMITIVE, true, arrayOf("TrimSettings.END_TIME")
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TrimSettings> = object : Parcelable.Creator<TrimSettings> {
            // The constructor is internal, so outside this module CREATOR is the way to create
            // instances.
            override fun createFromParcel(source: Parcel) = TrimSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<TrimSettings?>(size)
        }
    }
}
