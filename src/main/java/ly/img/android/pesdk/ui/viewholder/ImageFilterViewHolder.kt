/*
 * List item holder for a filter. It shows the filter name, renders a preview with the filter's
 * asset, and shows an intensity percentage for adjustable filters while selected. bindData decides
 * whether the value may show, setSelectedState toggles its visibility, and onValueChanged updates
 * its text from FilterSettings. The holder has no background data, hence the Void type.
 */
package ly.img.android.pesdk.ui.viewholder

import android.view.View
import android.view.View.OnClickListener
import android.widget.TextView
import androidx.annotation.Keep
import androidx.annotation.MainThread
import com.renratro.android.obfuscated.FilterAsset
import com.renratro.android.obfuscated.FilterIds
import com.renratro.android.obfuscated.FilterItem
import com.renratro.android.obfuscated.AppContextHolder
import com.renratro.android.obfuscated.FilterTitleIds
import com.renratro.android.obfuscated.ListItemBase.ListItemViewHolder
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.ui.panels.FilterPreviewView

@Keep
open class ImageFilterViewHolder @Keep constructor(v: View) :
    ListItemViewHolder<FilterItem, Void>(v), OnClickListener {
    val contentHolder: View
    val labelTextView: TextView?
    val valueTextView: TextView?
    val filterPreviewView: FilterPreviewView?
    private var showValue: Boolean = false

    /**
     * Get [AssetConfig] from the state handler
     */
    private val assetConfig: AssetConfig = stateHandler.getStateModel(AssetConfig::class.java)


    /**
     * Init of the custom [ListItemViewHolder.v]
     */
    init {
        contentHolder = v.findViewById<View>(FilterIds.contentHolder)!!

        labelTextView = v.findViewById(FilterIds.label)
        valueTextView = v.findViewById(FilterIds.value)
        filterPreviewView = v.findViewById(FilterIds.filterPreview)
        // Taps select the item and then notify the click listener, as in the other list holders.
        contentHolder.setOnClickListener(this)
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View) {
        dispatchSelection()
        dispatchOnItemClick()
    }


    /**
     * This updates the [ImageFilterViewHolder.valueTextView] holder.
     */
    @MainThread
    fun onValueChanged(filterSettings: FilterSettings) {
        valueTextView?.apply {

            // The intensity is scaled to a rounded percentage, e.g. 0.756 gives 76, and formatted
            // with the app's resource string.
            this.text = AppContextHolder.getAppResource().getString(
                FilterTitleIds.pesdk_filter_text_intensityValue,
                Math.round(filterSettings.getFilterIntensity() * 100)
            )
        }
    }

    override fun setSelectedState(selected: Boolean) {
        // The value shows only when the item is selected and the bound filter is adjustable.
        // INVISIBLE keeps its layout space.
        valueTextView?.visibility =
            if (selected && showValue) View.VISIBLE
            else View.INVISIBLE
        contentHolder.isSelected = selected
    }

    override fun bindData(data: FilterItem) {
        labelTextView?.apply {
            text = data.getName()
        }
        // Looks up the item's asset. When none is found, the preview is left as it was.
        val itemX = data.getData(assetConfig.getAssetList(FilterAsset::class.java))
        if (itemX != null) {
            filterPreviewView?.apply {
                setFilter(itemX)
                // render is called after setFilter so the preview uses the new filter.
                render()
            }
        }
        // setSelectedState reads this flag, so the value's visibility follows the most recently
        // bound item.
        showValue = data.getData(assetConfig.getAssetList(FilterAsset::class.java)) is FilterAsset.AdjustableFilter
    }
}
