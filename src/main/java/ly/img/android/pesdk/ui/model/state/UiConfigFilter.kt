/*
 * Holds the default filter list of the filter tool as one settings value: the no-filter entry
 * first, then twelve filter entries, each named by an asset id and a title string resource. The
 * list sits in a Value delegate with a PRIMITIVE revert strategy, and the CREATOR rebuilds the
 * object from a parcel through ImglySettings.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import com.renratro.android.obfuscated.FilterItem
import com.renratro.android.obfuscated.FilterTitleIds
import com.renratro.android.obfuscated.R
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList

/**
 * Config object for the Filter tool: its entries, one for each filter asset of the asset config,
 * by the asset's id.
 *
 * @see ImglySettings
 */
class UiConfigFilter(parcel: Parcel? = null) : ImglySettings(parcel) {

    var filterList by Value(DataSourceIdItemList<FilterItem>().apply {
        // Only this entry takes its title from FilterTitleIds; all the others use R.string, and
        // the entries are stored in the order they are added.
        this += FilterItem("imgly_filter_none", FilterTitleIds.pesdk_filter_asset_none)
        this += FilterItem("imgly_lut_ancient", R.string.pesdk_filter_asset_ancient)
        this += FilterItem("imgly_lut_blueshadows", R.string.pesdk_filter_asset_blueshadows)
        this += FilterItem("imgly_lut_eighties", R.string.pesdk_filter_asset_eighties)
        this += FilterItem("imgly_lut_elder", R.string.pesdk_filter_asset_elder)
        this += FilterItem("imgly_lut_k2", R.string.pesdk_filter_asset_k2)
        this += FilterItem("imgly_lut_keen", R.string.pesdk_filter_asset_keen)
        this += FilterItem("imgly_lut_pale", R.string.pesdk_filter_asset_pale)
        this += FilterItem("imgly_lut_pitched", R.string.pesdk_filter_asset_pitched)
        this += FilterItem("imgly_lut_summer", R.string.pesdk_filter_asset_summer)
        this += FilterItem("imgly_lut_texas", R.string.pesdk_filter_asset_texas)
        this += FilterItem("imgly_lut_ad1920", R.string.pesdk_filter_asset_1920)
        this += FilterItem("imgly_duotone_sunset", R.string.pesdk_filter_asset_sunset)
    }, DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigFilter> {
            override fun createFromParcel(source: Parcel) = UiConfigFilter(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigFilter>(size)
        }
    }
}
