/*
 * Describes one ribbon style for masked text rows and lets it cross processes as a Parcelable. The
 * image is a drawable resource that is turned into an ImageSource on demand, and the font is an
 * identifier string. bounds scales the four stored fractions by a row's width. DEFAULT and
 * ALTERNATIVE are two shared presets.
 */
package com.renratro.android.obfuscated

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * A ribbon that a masked row of a text design cuts its text out of: the ribbon's image, the font
 * of the text, and the space around the text in fractions of the row's width.
 */
class Banderole(
    @DrawableRes private val imageRes: Int,
    private val fontIdentifier: String,
    private val relativeInsets: FloatArray
) : Parcelable {

    /**
     * Reads in the order writeToParcel writes: resource id, font identifier, then the float array.
     * The !! makes a null string or array fail at once.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString()!!, parcel.createFloatArray()!!)

    fun imageSource(): ImageSource = ImageSource.create(imageRes)

    fun fontIdentifier(): String = fontIdentifier

    /** @return the insets (left, top, right, bottom) of the text in a row [width] wide */
    fun bounds(width: Float): MultiRect = MultiRect.obtain(
        relativeInsets[0] * width, relativeInsets[1] * width, relativeInsets[2] * width, relativeInsets[3] * width
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(imageRes)
        dest.writeString(fontIdentifier)
        dest.writeFloatArray(relativeInsets)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * With these fractions, a row 400 wide gets insets of 40, 20, 40 and 20.
         */
        @JvmField
        val DEFAULT = Banderole(R.drawable.imgly_text_design_asset_banderole_small, "imgly_font_campton_bold", floatArrayOf(0.1f, 0.05f, 0.1f, 0.05f))

        /**
         * Equal insets of 0.05 on every side, which is 20 each in a row 400 wide.
         */
        @JvmField
        val ALTERNATIVE = Banderole(R.drawable.imgly_text_design_asset_black_background, "imgly_font_campton_bold", floatArrayOf(0.05f, 0.05f, 0.05f, 0.05f))

        @JvmField
        val CREATOR: Parcelable.Creator<Banderole> = object : Parcelable.Creator<Banderole> {
            override fun createFromParcel(source: Parcel) = Banderole(source)
            override fun newArray(size: Int) = arrayOfNulls<Banderole>(size)
        }
    }
}
