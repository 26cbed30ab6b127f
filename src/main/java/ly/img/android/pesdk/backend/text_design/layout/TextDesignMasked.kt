/*
 * A blocks text design that routes every row through createMaskedRow with the masked type, so the
 * banderoles passed in, by default the DEFAULT and ALTERNATIVE ones, decide the look. Subclasses
 * only swap identifier, fonts and banderoles through the constructor's defaults, and the parcel
 * constructor leaves all of that to the parent.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import com.renratro.android.obfuscated.Banderole
import com.renratro.android.obfuscated.TextAttributes
import com.renratro.android.obfuscated.TextSprite
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * A blocks design whose lines all ask for the mask: the first line of a layout is cut out of one of
 * the banderoles, the others are plain lines (a layout has one masked row). The masked designs
 * (badge, speech bubble, watercolor) differ only in their banderoles.
 */
open class TextDesignMasked : TextDesignBlocks {

    /**
     * The no-argument constructor takes all three values from this class's companion.
     */
    constructor() : this(defaultIdentifier, defaultFonts, defaultBanderoles)

    constructor(identifier: String, fonts: List<String> = defaultFonts,
                banderoles: List<Banderole> = defaultBanderoles) : super(identifier, fonts, banderoles)

    /**
     * Do not use this. It is needed for the Android [android.os.Parcelable] interface and object recreation.
     */
    constructor(parcel: Parcel) : super(parcel)

    /**
     * The index is not read: every line asks for the same mask type, and createMaskedRow gets the
     * words, width and attributes unchanged.
     */
    override fun createRow(words: Words, index: Int, maxWidth: Float, attributes: TextAttributes): TextSprite {
        return createMaskedRow(words, TextMaskType.masked, maxWidth, attributes)
    }

    companion object {
        var defaultIdentifier = "imgly_text_design_masked"
        val defaultFonts = listOf("imgly_font_campton_bold")
        val defaultBanderoles = listOf(Banderole.DEFAULT, Banderole.ALTERNATIVE)

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignMasked> {
            override fun createFromParcel(source: Parcel): TextDesignMasked = TextDesignMasked(source)
            override fun newArray(size: Int): Array<TextDesignMasked?> = arrayOfNulls(size)
        }
    }
}
