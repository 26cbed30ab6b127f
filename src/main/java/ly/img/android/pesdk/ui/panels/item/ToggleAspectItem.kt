/*
 * Combines several crop aspect items into one list entry that cycles through them. An index points
 * at the current item, and id, text and aspect lookups all follow that item. The index moves on
 * next() or by id through a map built lazily from the list. The list is written to and read back
 * from a Parcel after the base class's fields.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

import com.renratro.android.obfuscated.ToolOption
import com.renratro.android.obfuscated.AssetList
import com.renratro.android.obfuscated.CropAspect
import com.renratro.android.obfuscated.CropAspectItem
import com.renratro.android.obfuscated.CropLayoutIds
import com.renratro.android.obfuscated.ListItemBase
import com.renratro.android.obfuscated.ToggleableItem

import ly.img.android.pesdk.ui.viewholder.CropViewHolder
import ly.img.android.pesdk.utils.DataSourceArrayList

class ToggleAspectItem : CropAspectItem, ToggleableItem<CropAspectItem> {
    /**
     * Must hold at least one item, since the constructor reads items[0] and next() takes the size
     * as a modulus.
     */
    private lateinit var items: List<CropAspectItem>

    private var currentIndex = 0

    /**
     * Built on first use, so it sees the final list; if two items share an id, the later index
     * wins.
     */
    private val idIndexMap: HashMap<String, Int> by lazy {
        HashMap<String, Int>(items.size).apply {
            items.forEachIndexed { index, item -> this[item.getId()] = index }
        }
    }

    constructor(vararg items: CropAspectItem) : this(items.toList())

    /**
     * The base class receives the first item's id; an empty list throws here.
     */
    constructor(items: List<CropAspectItem>) : super(items[0].getId()) {
        this.items = items
    }

    override fun getIds(): Set<String> {
        return idIndexMap.keys
    }

    override fun selectById(id: String) {
        // An unknown id leaves the current selection unchanged.
        currentIndex = idIndexMap[id] ?: currentIndex
    }

    override fun getCurrentItem(): CropAspectItem {
        return items[currentIndex]
    }

    override fun next() {
        // Wraps around: with 3 items, index 2 becomes 0.
        currentIndex = (currentIndex + 1) % items.size
    }

    override fun <T : ToolOption> findAspect(aspectMap: AssetList<T>): T? {
        return items[currentIndex].findAspect(aspectMap)
    }

    override fun getCropTitle(cropAspectMap: AssetList<CropAspect>): String? {
        // Without a text on the current item, this item is labelled with the aspect ratio.
        if (text == null) {
            // text goes through the getText override, so it reads the current item's text, while
            // the value returned below comes from the base class.
            val aspect = findAspect(cropAspectMap)
            if (aspect != null) {
                // An aspect of 16 by 9 gives the title "16 : 9".
                setText(aspect.getWidth().toString() + " : " + aspect.getHeight())
            }
        }

        return super.getText()
    }

    override fun getId(): String {
        return items[currentIndex].getId()
    }

    override fun getLayoutId(): Int {
        return CropLayoutIds.imgly_list_item_crop_toggle
    }

    override fun getViewHolderClass(): Class<out ListItemBase.ListItemViewHolder<*, *>> {
        return CropViewHolder::class.java
    }

    override fun isCheckable(): Boolean {
        return true
    }

    override fun getText(): String? {
        return items[currentIndex].getText()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        if (!super.equals(other)) return false

        other as ToggleAspectItem
        // Two instances are equal only if their base state matches and their item lists are equal
        // in order; the current index is not compared.
        if (items != other.items) return false
        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + items.hashCode()
        return result
    }


    companion object CREATOR : Parcelable.Creator<ToggleAspectItem> {
        override fun createFromParcel(parcel: Parcel): ToggleAspectItem {
            return ToggleAspectItem(parcel)
        }

        override fun newArray(size: Int): Array<ToggleAspectItem?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // The list follows the base class's fields, in the same order the Parcel constructor reads
        // them.
        dest.writeList(items)
    }

    constructor(parcel: Parcel) : super(parcel) {
        items = DataSourceArrayList.createTypedDataSourceArrayList(parcel, CropAspectItem::class.java.classLoader)
    }

}
