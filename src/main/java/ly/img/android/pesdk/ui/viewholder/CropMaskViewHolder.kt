/*
 * List item holder for crop mask options. It shows the option's title, keeps the mask preview
 * visible, and loads a thumbnail bitmap in the background. Taps on the content view select the
 * item and then notify the item click listener.
 */
package ly.img.android.pesdk.ui.viewholder

import android.graphics.Bitmap
import android.view.View
import android.view.View.OnClickListener
import android.widget.TextView
import androidx.annotation.Keep
import com.renratro.android.obfuscated.AssetList
import com.renratro.android.obfuscated.CropAspect
import com.renratro.android.obfuscated.CropMaskItem
import com.renratro.android.obfuscated.ListItemBase.ListItemViewHolder
import com.renratro.android.obfuscated.TransformToolOption
import com.renratro.android.obfuscated.TransformIds
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.ui.view.CropMaskView
import kotlin.math.roundToInt

@Keep
open class CropMaskViewHolder @Keep constructor(v: View) : ListItemViewHolder<TransformToolOption, Bitmap>(v), OnClickListener {
    private var currentItemData: TransformToolOption? = null
    val contentHolder: View
    private val textView: TextView?

    private val maskImage: CropMaskView?
    /**
     * Get [AssetConfig] from the state handler
     */
    private val assetConfig: AssetConfig = stateHandler.getStateModel(AssetConfig::class.java)
    /**
     * The crop aspect assets are looked up once per holder and passed to getCropTitle in bindData.
     */
    private val cropAspectAssets: AssetList<CropAspect> = assetConfig.getAssetList(CropAspect::class.java)

    /**
     * Init of the custom [ListItemViewHolder.v]
     */
    init {
        contentHolder = v.findViewById<View>(TransformIds.contentHolder)!!
        // The whole content view is the click target, so onClick receives its taps.
        contentHolder.setOnClickListener(this)
        textView = v.findViewById(TransformIds.label)
        maskImage = v.findViewById(TransformIds.aspectImage)
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View) {
        // Selection is dispatched before the item click.
        dispatchSelection()
        dispatchOnItemClick()
    }

    override fun setSelectedState(selected: Boolean) {
        // Selection is shown only through the content view's selected flag.
        contentHolder.isSelected = selected
    }


    override fun bindData(rawItem: TransformToolOption) {
        currentItemData = rawItem
        // Items that are not a CropMaskItem get a null title.
        val data = rawItem as? CropMaskItem
        textView?.text = data?.getCropTitle(cropAspectAssets)
        maskImage?.visibility = View.VISIBLE
    }

    override fun createAsyncData(item: TransformToolOption): Bitmap? {
        // The thumbnail edge is 64 dp converted to pixels, e.g. 64 * 2.625 rounds to 168.
        return item.getThumbnailBitmap((64 * uiDensity).roundToInt())
    }

}
