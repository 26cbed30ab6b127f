/*
 * Photo editor save settings that pass an optional Parcel straight to SaveSettings. A null Parcel
 * is the default, used when building fresh settings. The nested object re-exports
 * SaveSettings.SavePolicy constants under property names. CREATOR rebuilds instances from a
 * Parcel.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

/**
 * Save settings of the photo editor.
 */
class PhotoEditorSaveSettings(
        parcel: Parcel? = null
) : SaveSettings(parcel) {

    /**
     * Each of the five properties holds one SaveSettings.SavePolicy constant, and no two hold the
     * same one.
     */
    object c {
        val returnAlwaysOnlyOutput = SaveSettings.SavePolicy.RETURN_ALWAYS_ONLY_OUTPUT
        val returnSourceOrCreateOutputIfNecessary = SaveSettings.SavePolicy.RETURN_SOURCE_OR_CREATE_OUTPUT_IF_NECESSARY
        val a = SaveSettings.SavePolicy.KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT
        val keepSourceAndCreateOutputIfNecessary = SaveSettings.SavePolicy.KEEP_SOURCE_AND_CREATE_OUTPUT_IF_NECESSARY
        val renderNothingReturnSourceAndSettingsList = SaveSettings.SavePolicy.RENDER_NOTHING_RETURN_SOURCE_AND_SETTINGS_LIST
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PhotoEditorSaveSettings> = object : Parcelable.Creator<PhotoEditorSaveSettings> {
            // Always passes a non-null Parcel, so restored settings take the parcel path rather
            // than the null default.
            override fun createFromParcel(source: Parcel) = PhotoEditorSaveSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<PhotoEditorSaveSettings?>(size)
        }
    }
}
