/*
 * A text design that lays out its words in plain rows, except that the row for the first line also
 * gets an image at its left, taken from a fixed list of five drawables. The image comes from
 * pseudoRandomImage, which is asked once for each first-line row; all other rows are plain
 * TextLineLayout rows. Both the normal and the parcel constructor set the same 1/120 scale and
 * zero bounds, so a design rebuilt from a parcel lays out like a fresh one.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import com.renratro.android.obfuscated.R
import com.renratro.android.obfuscated.RandomListElement
import com.renratro.android.obfuscated.TextAttributes
import com.renratro.android.obfuscated.TextLineLayout
import com.renratro.android.obfuscated.TextSprite
import com.renratro.android.obfuscated.registerIn
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.text_design.model.row.image.TextDesignRowImage
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * Plain lines, the first one with a celebration image (confetti, stars...) on its left.
 */
open class TextDesignCelebrateSimple : TextDesign {

    /**
     * The lambda hands over the companion's celebrationImages list, and the picker joins the
     * design's listeners as soon as the design is built.
     */
    internal val pseudoRandomImage = RandomListElement { celebrationImages }.also { it.registerIn(listeners) }

    constructor() : this(defaultIdentifier, defaultFonts)

    constructor(identifier: String, fonts: List<String> = defaultFonts) : super(identifier, fonts) {
        scale = 1f / 120f
        bounds.set(0f, 0f, 0f, 0f)
    }

    /**
     * Do not use this. It is needed for the Android [android.os.Parcelable] interface and object recreation.
     */
    constructor(parcel: Parcel) : super(parcel) {
        scale = 1f / 120f
        bounds.set(0f, 0f, 0f, 0f)
    }

    override fun createRow(words: Words, lineIndex: Int, maxWidth: Float, attributes: TextAttributes): TextSprite {
        // Only lineIndex 0 gets the image row; each call for a first line takes a new element with
        // next().
        return if (lineIndex == 0) {
            TextDesignRowImage(words, maxWidth, attributes, leftImage = pseudoRandomImage.next())
        } else {
            TextLineLayout(words, maxWidth, attributes)
        }
    }

    companion object {
        var defaultIdentifier = "imgly_text_design_celebrate_simple"
        val defaultFonts = listOf("imgly_font_campton_bold")

        val celebrationImages = listOf(
            ImageSource.create(R.drawable.imgly_text_design_asset_celebrate_01),
            ImageSource.create(R.drawable.imgly_text_design_asset_celebrate_02),
            ImageSource.create(R.drawable.imgly_text_design_asset_celebrate_03),
            ImageSource.create(R.drawable.imgly_text_design_asset_celebrate_04),
            ImageSource.create(R.drawable.imgly_text_design_asset_celebrate_05)
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignCelebrateSimple> {
            override fun createFromParcel(source: Parcel): TextDesignCelebrateSimple = TextDesignCelebrateSimple(source)
            override fun newArray(size: Int): Array<TextDesignCelebrateSimple?> = arrayOfNulls(size)
        }
    }
}
