package ly.img.android.pesdk.backend.decoder

import android.content.res.Resources
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.RawRes
import ly.img.android.pesdk.backend.model.constant.DrawableState

/**
 * This class holds a [DrawableState] together with the [uri] of its source.
 */
open class StateSource : Parcelable {

    /** The [uri] to the content */
    val uri: Uri

    /** The [DrawableState] representation of the [uri] */
    val drawableState: DrawableState

    /**
     * The StateSource from a [DrawableState] and an uri
     */
    internal constructor(drawableState: DrawableState, uri: Uri) {
        this.uri = uri
        this.drawableState = drawableState
    }

    /**
     * The StateSource from a [DrawableState] and a resource
     */
    internal constructor(drawableState: DrawableState, resources: Resources, @RawRes resourceId: Int) {
        // Resource sources are stored as a uri so both constructors keep the same fields.
        this.uri = Decoder.resourceToUri(resources, resourceId)
        this.drawableState = drawableState
    }

    constructor(parcel: Parcel) {
        // Read order must match writeToParcel: uri first, then the state ordinal.
        uri = parcel.readParcelable<Uri>(Uri::class.java.classLoader)!!
        // An ordinal of -1 maps to null and then fails the non-null assertion; writeToParcel never
        // writes -1.
        drawableState = parcel.readInt().let { drawableStateOrdinal ->
            if (drawableStateOrdinal == -1) {
                null
            } else {
                // Depends on DrawableState keeping the same ordinal order between writing and
                // reading.
                DrawableState.values()[drawableStateOrdinal]
            }
        }!!
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(uri, flags)
        dest.writeInt(drawableState.ordinal)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StateSource> {
            override fun createFromParcel(source: Parcel) = StateSource(source)
            override fun newArray(size: Int) = arrayOfNulls<StateSource>(size)
        }
    }
}
