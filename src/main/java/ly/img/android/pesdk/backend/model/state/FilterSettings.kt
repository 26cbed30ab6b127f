/*
 * Holds the chosen filter asset and its intensity as ImglySettings.Value delegates, each with the
 * PRIMITIVE revert strategy and its own event name. The store, read and intensity accessors only
 * wrap these two properties; the intensity setter passes the value through Angles.clamp with
 * bounds 0 and 1. The companion CREATOR rebuilds an instance from a Parcel through the parcel
 * constructor.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.FloatRange

import com.renratro.android.obfuscated.Angles
import com.renratro.android.obfuscated.FilterAsset

import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

open class FilterSettings : ImglySettings {
    var filterValue: FilterAsset by ImglySettings.Value(
            FilterAsset.DEFAULT,
            FilterAsset::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            "FilterSettings.FILTER"
    )

    /**
     * javaObjectType passes the boxed Float class rather than the primitive float class.
     */
    var filterIntensityValue: Float by ImglySettings.Value(
            1f,
            Float::class.javaObjectType,
            RevertStrategy.PRIMITIVE,
            true,
            "FilterSettings.INTENSITY"
    )

    constructor() : super() {}

    constructor(parcel: Parcel) : super(parcel) {}

    override fun isFeatureEnabled(): Boolean {
        return hasFeature(Feature.FILTER)
    }

    override fun attach(stateHandler: StateHandler) {
        super.attach(stateHandler)
        // onBind is called only after super.attach has received the state handler.
        onBind()
    }

    fun storeFilterValue(value: FilterAsset) {
        filterValue = value
    }

    fun readFilterValue(): FilterAsset {
        return filterValue
    }

    fun getFilterIntensity(): Float {
        return filterIntensityValue
    }

    fun setFilterIntensity(@FloatRange(from = 0.0, to = 1.0) intensity: Float) {
        filterIntensityValue = Angles.clamp(intensity, 0f, 1f)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FilterSettings> = object : Parcelable.Creator<FilterSettings> {
            override fun createFromParcel(source: Parcel): FilterSettings {
                return FilterSettings(source)
            }

            // Returns an array of the given size filled with nulls, as Parcelable.Creator.newArray
            // expects.
            override fun newArray(size: Int): Array<FilterSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
