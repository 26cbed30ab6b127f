package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Settings to load and set the source/input image.
 *
 * @property source The Uri to the image which should be loaded.
 * @property isDeleteProtectedSource Whether the given [source] image is protected from deletion. Default is `true`.
 */
open class LoadSettings : ImglySettings {

    constructor() : super()

    /**
     * Creates a object from a stored configuration.
     */
    constructor(parcel: Parcel) : super(parcel)

    /**
     * Setup a source [Uri] with protection flag.
     *
     * @param source The [Uri] of the asset.
     * @param deleteProtectedSource Whether the given source image is protected from deletion.
     */
    fun setSourceAndDeleteProtection(source: Uri, deleteProtectedSource: Boolean): LoadSettings {
        // Both values are stored without raising an event key by this method. Only changing source
        // through its delegate carries "LoadSettings.SOURCE".
        this.source = source
        this.isDeleteProtectedSource = deleteProtectedSource
        return this
    }

    /**
     * Load settings are never part of a saved configuration, so a restored setup has to set the
     * source again.
     */
    override fun isSaveEnabled(): Boolean = false

    /**
     * The source [Uri] of the asset.
     */
    var source: Uri? by ImglySettings.Value(null, Uri::class.java, RevertStrategy.PRIMITIVE, false, "LoadSettings.SOURCE")

    /**
     * Whether the given [source] image is protected from deletion.
     */
    var isDeleteProtectedSource: Boolean by ImglySettings.Value(true, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, false)

    companion object {
        /**
         * The [Parcelable.Creator] for this object.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<LoadSettings> {
            override fun createFromParcel(source: Parcel) = LoadSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<LoadSettings>(size)
        }
    }
}
