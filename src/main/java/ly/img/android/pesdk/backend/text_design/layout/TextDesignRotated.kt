/*
 * Builds a text design whose lines are upper-cased and laid out as skewed TextLineLayout rows,
 * framed by two TextDesignRowForm layers of random shape. createRows takes the rows the base class
 * produces through createRow. It then draws one form type for a layer placed before the first line
 * and one for a layer appended after the last. The form picker is registered in the inherited
 * listeners. Both constructors set a scale of 1/120 and a left inset of 0.1, with no other insets.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import com.renratro.android.obfuscated.RandomPicker
import com.renratro.android.obfuscated.registerIn
import com.renratro.android.obfuscated.TextAttributes
import com.renratro.android.obfuscated.TextLineLayout
import com.renratro.android.obfuscated.TextSprite
import ly.img.android.pesdk.backend.text_design.model.row.shearing.TextDesignRowForm
import ly.img.android.pesdk.backend.text_design.model.row.shearing.TextDesignRowForm.FormType
import ly.img.android.pesdk.backend.text_design.type.Words

open class TextDesignRotated : TextDesign {

    companion object {

        var defaultIdentifier = "imgly_text_design_rotated"
        val defaultFonts = listOf(
                "imgly_font_campton_bold"
        )
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignRotated> {
            override fun createFromParcel(source: Parcel): TextDesignRotated = TextDesignRotated(source)
            override fun newArray(size: Int): Array<TextDesignRotated?> = arrayOfNulls(size)
        }
    }

    /**
     * Picks among four form types. createRows calls next() twice per call, once for each
     * decoration layer.
     */
    private var pseudoRandomRowType: RandomPicker<FormType> =
            RandomPicker { arrayOf(FormType.rect, FormType.doubleRect, FormType.doubleRectFirstPunctuated, FormType.doubleRectSecondPunctuated) }.also {
                it.registerIn(listeners)
            }

    /**
     * Every text line gets the same skew of -0.1 whatever its index. The decoration forms in
     * createRows are given the same -0.1 value.
     */
    override fun createRow(words: Words, lineIndex: Int, lineSpacing: Float, attributes: TextAttributes): TextSprite {
        return TextLineLayout(words, lineSpacing, attributes).apply {
            skew = -.1f
        }
    }

    override fun normalizeWhitespace(inputText: String): String {
        // Upper-cases the text only after the base class has normalized its whitespace.
        return super.normalizeWhitespace(inputText).toUpperCase()
    }

    /**
     * Use this constructor to create a new TextDesignRotated
     *
     */
    constructor() : this(defaultIdentifier, defaultFonts)

    /**
     * Use this constructor if you want to create a Rotated TextDesign with a custom identifier or custom fonts
     *
     * @param identifier the identifier for the new TextDesign
     * @param fonts the fonts to use for this TextDesign
     */
    constructor(identifier: String, fonts: List<String> = defaultFonts) : super(identifier, fonts) {
        // Scale 1/120 with a 0.1 left inset; the top, right and bottom insets are zero.
        scale = 1f / 120f
        bounds.apply {
            left = 0.100f
            top = 0.000f
            right = 0.000f
            bottom = 0.000f
        }
    }

    /**
     * Do not use this. It is needed for the Android [android.os.Parcelable] interface and object recreation.
     */
    constructor(parcel: Parcel) : super(parcel) {
        // Same scale and insets as the identifier constructor.
        scale = 1f / 120f
        bounds.apply {
            left = 0.100f
            top = 0.000f
            right = 0.000f
            bottom = 0.000f
        }
    }

    override fun createRows(lines: ArrayList<Words>, lineSpacing: Float): MutableList<TextSprite> {
        val output: MutableList<TextSprite> = super.createRows(lines, lineSpacing)

        // row1Type is drawn before row2Type. Swapping these two lines changes which layer gets
        // which form type for the same random sequence.
        val row1Type = pseudoRandomRowType.next()
        val row2Type = pseudoRandomRowType.next()

        val decoLayer1 = TextDesignRowForm(lineSpacing, 30f, -.1f, row1Type).apply { layout() }
        val decoLayer2 = TextDesignRowForm(lineSpacing, 30f, -.1f, row2Type).apply { layout() }

        // Inserting at index 0 and then appending leaves the text rows in between. For 3 lines the
        // list holds 5 sprites, with the forms at indices 0 and 4.
        output.add(0, decoLayer1)
        output.add(decoLayer2)

        return output
    }
}
