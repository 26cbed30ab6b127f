/*
 * Uppercases the text and lays it out as blocks. Each line becomes a plain row, a left or right
 * triple row, or a masked banderole row, chosen pseudo-randomly. createRow picks the row type from
 * a random int, with separate ranges for lines under and over three words. createMaskedRow lets
 * only the first masked row of each layoutText call use a banderole, and tracks this through
 * maskUsed, which layoutText resets. Banderoles and font ids are written to and read back from a
 * Parcel in matching order.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import com.renratro.android.obfuscated.BackgroundDrawer
import com.renratro.android.obfuscated.Banderole
import com.renratro.android.obfuscated.RandomInt
import com.renratro.android.obfuscated.RandomListElement
import com.renratro.android.obfuscated.TextImageOperation
import com.renratro.android.obfuscated.TextAttributes
import com.renratro.android.obfuscated.TextLayout
import com.renratro.android.obfuscated.TextLineLayout
import com.renratro.android.obfuscated.TextSprite
import com.renratro.android.obfuscated.TextStyle
import com.renratro.android.obfuscated.registerIn
import ly.img.android.pesdk.backend.text_design.model.row.block.TextDesignRowTriple
import ly.img.android.pesdk.backend.text_design.type.Words
import java.util.Locale

open class TextDesignBlocks : TextDesign {
    enum class TextMaskType {
        noMask, masked
    }

    /**
     * True once a banderole row has been created in the current layout; reset at the start of
     * layoutText.
     */
    internal var maskUsed = false

    private var blockStyleConfig: BackgroundDrawer? = null

    override val styleConfig: BackgroundDrawer?
        get() = blockStyleConfig

    /**
     * The ranges 0..2 and 0..3 match the branches in createRow, whose else arms throw for any
     * value outside them.
     */
    internal val pseudoRandomRowTypeLessThan3Words = RandomInt { IntRange(0, 2) }.also { it.registerIn(listeners) }
    internal val pseudoRandomRowTypeMoreThan3Words = RandomInt { IntRange(0, 3) }.also { it.registerIn(listeners) }

    /**
     * banderoles is lateinit and assigned in the constructor bodies, which run after property
     * initializers, so it is read through a lambda here.
     */
    internal open val pseudoRandomBanderoles = RandomListElement { banderoles }.also { it.registerIn(listeners) }

    lateinit var banderoles: List<Banderole>

    /**
     * Runs after the superclass constructor and before each secondary constructor body. Zero side
     * bounds give rows the full maxWidth.
     */
    init {
        bounds.set(0f, 0f, 0f, 0f)

        scale = 1.0f / 120.0f;
    }


    constructor() : this(defaultIdentifier, defaultFonts, defaultBanderoles)

    constructor(identifier: String, fonts: List<String>,
                banderoles: List<Banderole> = defaultBanderoles) : super(identifier, fonts) {
        this.banderoles = banderoles
    }

    constructor(parcel: Parcel) : super(parcel) {
        banderoles = parcel.createTypedArrayList(Banderole.CREATOR)!!
    }

    override fun layoutText(text: String, maxWidth: Float): TextLayout {
        // Without this reset, a banderole row from an earlier layout would block masked rows in
        // every later one.
        maskUsed = false
        return super.layoutText(text, maxWidth)
    }

    override fun normalizeWhitespace(inputText: String): String {
        val normalized = super.normalizeWhitespace(inputText)

        // Uses the device locale, so the case mapping of some letters depends on the locale
        // setting.
        return normalized.uppercase(Locale.getDefault())
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeTypedList(banderoles)
    }

    override fun createRow(words: Words, index: Int, maxWidth: Float, attributes: TextAttributes): TextSprite {
        return if (words.size < 3) {
            // With fewer than 3 words, value 0 requests a masked row and values 1 and 2 request a
            // plain row.
            createMaskedRow(words, when (pseudoRandomRowTypeLessThan3Words.next()) {
                0 -> TextMaskType.masked
                1, 2 -> TextMaskType.noMask
                else -> throw RuntimeException("Random out of range")
            }, maxWidth, attributes)
        } else {
            // With 3 or more words: 0 gives a left triple, 1 a right triple, 2 a masked row and 3
            // a plain line.
            when (pseudoRandomRowTypeMoreThan3Words.next()) {
                0 -> TextDesignRowTriple(words, maxWidth, attributes, TextDesignRowTriple.Orientation.left)
                1 -> TextDesignRowTriple(words, maxWidth, attributes, TextDesignRowTriple.Orientation.right)
                2 -> createMaskedRow(words, TextMaskType.masked, maxWidth, attributes)
                3 -> TextLineLayout(words, maxWidth, attributes)
                else -> throw RuntimeException("Random out of range")
            }
        }
    }

    // only the first masked row of a layout gets a banderole, later ones fall back to plain rows
    open fun createMaskedRow(words: Words, maskType: TextMaskType, maxWidth: Float, attributes: TextAttributes): TextSprite {
        // An earlier masked row in this layout turns any masked request into a plain row.
        val actualMaskType = if (maskUsed) {
            TextMaskType.noMask
        } else {
            maskType
        }

        return when (actualMaskType) {
            TextMaskType.masked -> {
                // Set before the banderole is built, so any further masked request in this layout
                // falls back to plain rows.
                maskUsed = true;

                val banderole = pseudoRandomBanderoles.next()

                // The row uses the banderole's own font, centred, instead of the font picked for
                // the line.
                val maskedAttributes = TextAttributes(
                    assetConfig.getAsset(TextStyle::class.java, banderole.fontIdentifier()),
                    Paint.Align.CENTER
                )

                // The image and its bounds come from the banderole, with the bounds computed from
                // the same maxWidth as the text.
                TextImageOperation(words, maxWidth, maskedAttributes,
                    banderole.imageSource(), banderole.bounds(maxWidth), null, -1)

            }
            TextMaskType.noMask -> TextLineLayout(words, maxWidth, attributes)
        }
    }

    companion object TextDesignBlocksCompanion {
        internal val defaultFonts = listOf("imgly_font_campton_bold")

        internal val defaultBanderoles = listOf(Banderole.DEFAULT, Banderole.ALTERNATIVE)

        /**
         * Used by the no-argument constructor along with defaultFonts and defaultBanderoles.
         */
        internal var defaultIdentifier = "imgly_text_design_blocks"

        @JvmField
        val CREATOR: Parcelable.Creator<TextDesignBlocks> = object : Parcelable.Creator<TextDesignBlocks> {
            override fun createFromParcel(source: Parcel): TextDesignBlocks {
                return TextDesignBlocks(source)
            }

            override fun newArray(size: Int): Array<TextDesignBlocks?> {
                return Array(size) { null }
            }
        }
    }
}
