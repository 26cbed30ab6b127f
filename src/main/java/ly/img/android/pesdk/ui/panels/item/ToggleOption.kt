/*
 * A quick-option list item that acts as a button rather than a selectable entry and carries its
 * own enabled flag. Each constructor variant turns a drawable id or name into an ImageSource and
 * stores the flag. On bind, the views visited by applyToViews are made non-focusable and given the
 * flag's state.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import android.view.View

import androidx.annotation.DrawableRes

import com.renratro.android.obfuscated.ImglyLayoutIds
import com.renratro.android.obfuscated.OptionItem
import com.renratro.android.obfuscated.ViewUtils

import ly.img.android.pesdk.backend.decoder.ImageSource

open class ToggleOption : OptionItem {
    private var enabled = true

    /**
     * The flag is read on bind, so a later setEnabled only shows once the item is bound again.
     */
    override fun onBind(item: View) {
        super.onBind(item)
        with(ViewUtils) {
            item.applyToViews {
                it.isFocusable = false
                it.isEnabled = isEnabled()
            }
        }
    }

    @JvmOverloads
    constructor(id: Int, name: String, imageSource: ImageSource, isEnabled: Boolean = true) : super(id, name, imageSource) {
        enabled = isEnabled
    }

    @JvmOverloads
    constructor(id: Int, titleRes: Int, @DrawableRes drawable: Int, isEnabled: Boolean = true)
            : this(id, titleRes, ImageSource.create(drawable), isEnabled)

    @JvmOverloads
    constructor(id: Int, titleRes: Int, imageSource: ImageSource, isEnabled: Boolean = true) : super(id, titleRes, imageSource) {
        enabled = isEnabled
    }

    @JvmOverloads
    constructor(id: Int, name: String, @DrawableRes drawable: Int, isEnabled: Boolean = true)
            : this(id, name, ImageSource.create(drawable), isEnabled)

    /**
     * This variant uses an empty name.
     */
    @JvmOverloads
    constructor(id: Int, @DrawableRes drawable: Int, isEnabled: Boolean = true)
            : this(id, "", ImageSource.create(drawable), isEnabled)

    override fun isSelectable(): Boolean = false

    override fun isEnabled(): Boolean = enabled

    fun setEnabled(isEnabled: Boolean) {
        enabled = isEnabled
    }

    override fun getLayoutRes(): Int {
        return ImglyLayoutIds.imgly_list_item_quick_option
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The enabled flag is not read from the parcel, so an item restored this way starts enabled.
     */
    constructor(source: Parcel?) : super(source)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ToggleOption> = object : Parcelable.Creator<ToggleOption> {
            override fun createFromParcel(source: Parcel): ToggleOption = ToggleOption(source)
            override fun newArray(size: Int): Array<ToggleOption?> = arrayOfNulls(size)
        }
    }
}
