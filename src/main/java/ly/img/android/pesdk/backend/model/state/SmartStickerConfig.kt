/*
 * Keeps one flag telling whether the smart sticker provider is running. startProvider and
 * stopProvider are the only code that changes it. The parcel constructor and CREATOR let
 * ImglySettings rebuild the config from a Parcel.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Config of the smart stickers, whose content (such as the time or the weather) is kept up to date
 * by a provider while the editor is shown.
 */
class SmartStickerConfig : ImglySettings {

    /**
     * Whether the provider runs, from the editor's resume to its pause.
     */
    var isProviderStarted = false
        /**
         * The private setter confines changes to startProvider and stopProvider.
         */
        private set

    fun startProvider() {
        isProviderStarted = true
    }

    fun stopProvider() {
        isProviderStarted = false
    }

    @JvmOverloads
    constructor(parcel: Parcel? = null) : super(parcel)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SmartStickerConfig> {
            override fun createFromParcel(source: Parcel): SmartStickerConfig = SmartStickerConfig(source)

            override fun newArray(size: Int): Array<SmartStickerConfig?> = arrayOfNulls(size)
        }
    }
}
