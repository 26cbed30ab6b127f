/*
 * Adds no state of its own to SaveSettings. It supplies the no-argument and Parcel constructors
 * plus a companion CREATOR, so the type can be parcelled and restored as itself.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

class EditorSaveSettings : SaveSettings {
    constructor()

    public constructor(parcel: Parcel) : super(parcel)

    companion object CREATOR : Parcelable.Creator<EditorSaveSettings> {
        override fun createFromParcel(parcel: Parcel) = EditorSaveSettings(parcel)
        override fun newArray(size: Int): Array<EditorSaveSettings?> = arrayOfNulls(size)
    }
}
