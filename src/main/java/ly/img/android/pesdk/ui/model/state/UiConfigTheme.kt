package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * UiConfigTheme holds values for theming the PESDK UI.
 *
 * Currently this holds the ``theme`` value, the resource id of the theme in use.
 */
open class UiConfigTheme : ImglySettings {

    /**
     * The resource id of the theme.
     */
    var theme: Int by Value(0, Int::class.javaObjectType, RevertStrategy.NONE, false)

    /**
     * Both constructors are internal, so code outside the module gets instances from CREATOR or
     * subclasses.
     */
    internal constructor() : super()

    internal constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigTheme> {
            override fun createFromParcel(source: Parcel): UiConfigTheme {
                return UiConfigTheme(source)
            }

            override fun newArray(size: Int): Array<UiConfigTheme?> = kotlin.arrayOfNulls<UiConfigTheme>(size)
        }
    }
}
