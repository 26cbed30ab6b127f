/*
 * Exposes the editor's load state, fetched lazily as a state model, and reports whether the source
 * is broken. It never reports changes. Its companion provides a shared preview image source and
 * the Parcelable creator.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import com.renratro.android.obfuscated.DrawableIds
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class EditorLoadSettings : ImglySettings {
    /**
     * getStateModel is not called until the first access, for example through currentLoadState;
     * the result is then cached for later calls.
     */
    @JvmField
    val loadState: Lazy<LoadState> = lazy { getStateModel(LoadState::class.java) }

    constructor() {}

    @Suppress("RedundantVisibilityModifier")
    public constructor(parcel: Parcel) : super(parcel)

    /**
     * True only when n() on the current load state equals LoadState.SourceType.BROKEN; calling it
     * performs the lazy lookup if it has not happened yet.
     */
    fun isSourceBroken(): Boolean = currentLoadState().n() == LoadState.SourceType.BROKEN
    override fun describeContents(): Int = 0
    /**
     * Always false, regardless of the current load state.
     */
    override fun hasChanges(): Boolean = false

    fun currentLoadState(): LoadState = loadState.value

    companion object {
        /**
         * Created once, when the companion is first initialized, from a drawable resource id, and
         * shared by every instance.
         */
        @JvmField
        val previewSource: ImageSource = ImageSource.create(
                DrawableIds.imgly_filter_preview_photo)

        @JvmField
        val CREATOR = object : Parcelable.Creator<EditorLoadSettings> {
            override fun createFromParcel(source: Parcel): EditorLoadSettings = EditorLoadSettings(source)
            override fun newArray(size: Int): Array<EditorLoadSettings?> = arrayOfNulls(size)
        }
    }
}
