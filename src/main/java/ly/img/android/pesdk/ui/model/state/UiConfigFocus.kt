/*
 * Holds the focus tool's option list as an ImglySettings Value and can be restored from a Parcel
 * through CREATOR. By default the list holds five FocusOptionItem entries built from the ids 0 to
 * 4, in ascending order.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import com.renratro.android.obfuscated.FocusOptionItem
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * Config object for the Focus
 *
 * @see ImglySettings
 */
class UiConfigFocus(parcel: Parcel? = null) : ImglySettings(parcel) {
    /**
     * A var, so the whole list can be reassigned as well as edited in place.
     */
    var optionList by Value(DataSourceArrayList<FocusOptionItem>().apply {
        this += FocusOptionItem(0)
        this += FocusOptionItem(1)
        this += FocusOptionItem(2)
        this += FocusOptionItem(3)
        this += FocusOptionItem(4)
    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true)

    companion object {
        // @JvmField makes CREATOR a static field so Android can find it when unparceling this
        // class.
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigFocus> {
            override fun createFromParcel(source: Parcel) = UiConfigFocus(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigFocus>(size)
        }
    }
}
