/*
 * List item holder for crop options that shows a title plus either an icon or an aspect ratio
 * preview. A toggle item wraps several options, and tapping one that is already selected steps it
 * to its next option and redraws it. Icon items take their image from a source set in bindData.
 * For non-icon items, a bitmap loaded in the background is placed in the icon view by the
 * two-argument bindData.
 */
package ly.img.android.pesdk.ui.viewholder

import android.graphics.Bitmap
import android.view.View
import android.view.View.OnClickListener
import android.widget.TextView
import androidx.annotation.Keep
import com.renratro.android.obfuscated.AssetList
import com.renratro.android.obfuscated.CropAspect
import com.renratro.android.obfuscated.ListItemBase.ListItemViewHolder
import com.renratro.android.obfuscated.TransformToolOption
import com.renratro.android.obfuscated.TransformIds
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.ui.panels.item.ToggleAspectItem
import ly.img.android.pesdk.ui.view.CropAspectView
import ly.img.android.pesdk.ui.widgets.ImageSourceView
import kotlin.math.roundToInt

@Keep
open class CropViewHolder @Keep constructor(v: View) :
    ListItemViewHolder<TransformToolOption, Bitmap>(v), OnClickListener {
    private var currentItemData: TransformToolOption? = null
    val contentHolder: View
    private val textView: TextView?
    private val iconView: ImageSourceView?

    private val aspectImage: CropAspectView?
    /**
     * Get [AssetConfig] from the state handler
     */
    private val assetConfig: AssetConfig = stateHandler.getStateModel(AssetConfig::class.java)
    /**
     * Used for titles and for resolving an item's aspect asset in bindData.
     */
    private val cropAspectAssets: AssetList<CropAspect> = assetConfig.getAssetList(CropAspect::class.java)

    /**
     * Init of the custom [ListItemViewHolder.v]
     */
    init {
        contentHolder = v.findViewById<View>(TransformIds.contentHolder)!!
        contentHolder.setOnClickListener(this)
        textView = v.findViewById(TransformIds.label)
        iconView = v.findViewById(TransformIds.icon)
        aspectImage = v.findViewById(TransformIds.aspectImage)
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View) {
        // Checked before dispatchSelection, so the first tap only selects the item and later taps
        // on the same toggle item cycle it.
        if (contentHolder.isSelected) {
            (currentItemData as? ToggleAspectItem)?.apply {
                next()
                // Requests a rebind so bindData shows the toggle's new current option.
                dispatchInvalidate()
            }
        }
        dispatchSelection()
        dispatchOnItemClick()
    }

    override fun setSelectedState(selected: Boolean) {
        contentHolder.isSelected = selected
    }

    override fun createAsyncData(item: TransformToolOption): Bitmap? =
        item.takeIf { !item.isIconItem() }?.getThumbnailBitmap((64 * uiDensity).roundToInt())

    override fun bindData(rawItem: TransformToolOption) {
        currentItemData = rawItem
        // For a toggle item, its currently chosen option supplies the title and the aspect.
        val item = (rawItem as? ToggleAspectItem)?.currentItem ?: rawItem

        textView?.text = item.getCropTitle(cropAspectAssets)

        if (item.isIconItem()) {
            iconView?.setImageSource(item.getThumbnailSource())
            // INVISIBLE keeps the preview's layout space.
            aspectImage?.visibility = View.INVISIBLE
        } else {
            aspectImage?.apply {
                // With no matching asset, CropAspect.NONE is used.
                val aspectAsset = item.findAspect(cropAspectAssets) ?: CropAspect.NONE
                // Free crop has no fixed ratio to draw, so the preview is hidden.
                if (aspectAsset.isFreeCrop()) {
                    visibility = View.INVISIBLE
                } else {
                    // The aspect setter invalidates the preview, so it redraws with the new ratio.
                    aspect = aspectAsset.getRatio().toFloat()
                    visibility = View.VISIBLE
                }
            }
        }
    }

    override fun bindData(item: TransformToolOption, bitmap: Bitmap) {
        // Receives the bitmap produced by createAsyncData.
        iconView?.setImageBitmap(bitmap)
    }

}
