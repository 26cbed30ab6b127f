/*
 * Lays out upper-cased text as rows whose font depends on each line's character count and index.
 * At most one row per layoutText call becomes an image row, and by default a random SunshineRow
 * layer is added before and after the text. layoutText clears the image flag and prepareLines
 * records the line count. createRow reads both to choose, per row, between a plain TextLineLayout
 * and a TextDesignRowImage built from getDecorativeImages. Subclasses such as TextDesignParticles
 * change this through the two open flags and getDecorativeImages.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Size
import com.renratro.android.obfuscated.R
import com.renratro.android.obfuscated.RandomBoolean
import com.renratro.android.obfuscated.RandomInt
import com.renratro.android.obfuscated.RandomListElement
import com.renratro.android.obfuscated.registerIn
import com.renratro.android.obfuscated.SunshineRow
import com.renratro.android.obfuscated.TextAttributes
import com.renratro.android.obfuscated.TextLayout
import com.renratro.android.obfuscated.TextLineLayout
import com.renratro.android.obfuscated.TextSprite
import com.renratro.android.obfuscated.TextStyle
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.text_design.model.row.image.TextDesignRowImage
import ly.img.android.pesdk.backend.text_design.type.Words

open class TextDesignSunshine : TextDesign {

    companion object {

        var defaultIdentifier = "imgly_text_design_sunshine"
        val defaultFonts = listOf(
                "imgly_font_permanent_marker",
                "imgly_font_wolesbro",
                "imgly_font_wolesbro",
                "imgly_font_montserrat_light"
        )
        val longWordFonts = listOf(
                "imgly_font_montserrat_light"
        )
        val shortWordFonts = listOf(
                "imgly_font_montserrat_light",
                "imgly_font_wolesbro"
        )
        /**
         * The four SunshineRow images that createRows draws from for its two edge layers.
         */
        val rowImages = listOf(
                SunshineRow.decorativeImage1,
                SunshineRow.decorativeImage2,
                SunshineRow.decorativeImage3,
                SunshineRow.decorativeImage4
        )
        /**
         * Copied into each instance's decorationScale during construction, so a later change
         * affects only designs created afterwards.
         */
        var defaultDecorationScale = 1f / 16f
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignSunshine> {
            override fun createFromParcel(source: Parcel): TextDesignSunshine = TextDesignSunshine(source)
            override fun newArray(size: Int): Array<TextDesignSunshine?> = arrayOfNulls(size)
        }
    }

    /**
     * Drawn once per createRow call; a true result keeps that row plain.
     */
    protected val pseudoRandomChoice = RandomBoolean().also {
        it.registerIn(listeners)
    }

    protected val pseudoRandomRowType = RandomListElement { rowImages }.also {
        it.registerIn(listeners)
    }

    protected val pseudoRandomLineDecorativeType = RandomInt { 0..1 }.also {
        it.registerIn(listeners)
    }

    /**
     * Lines of 0 to 3 characters may only use the short-word fonts and lines of exactly 4 only the
     * long-word fonts. If none of those identifiers is among the configured fonts, all configured
     * fonts are used instead.
     */
    override fun pickFont(lineIndex: Int, words: Words): TextStyle {
        val length = words.countNumberOfCharacters()
        val restrictedFontSet: List<TextStyle> = when {
            length in 0..3 -> fonts
                    .filter { shortWordFonts.contains(it.getId()) }
                    .ifEmpty { fonts.toList() }
            length == 4 -> fonts
                    .filter { longWordFonts.contains(it.getId()) }
                    .ifEmpty { fonts.toList() }
            else -> fonts.toList()
        }
        // Example with the default fonts: a three-character line at lineIndex 5 filters to
        // wolesbro, wolesbro and montserrat_light, and 5 % 3 = 2 picks montserrat_light. If fonts
        // is empty, the size is zero and the modulo throws ArithmeticException.
        val pick = lineIndex % restrictedFontSet.size
        return restrictedFontSet[pick]
    }

    override fun normalizeWhitespace(inputText: String): String {
        // Upper-cases all text here, and createRow later lowercases rows set in wolesbro.
        return super.normalizeWhitespace(inputText).toUpperCase()
    }

    @Size(2)
    open fun getDecorativeImages(): Array<ImageSource> {
        // Subclasses override this with their own pairs. The result needs at least two images,
        // because createRow destructures it.
        return when (pseudoRandomLineDecorativeType.next()) {
            0 -> arrayOf(
                    ImageSource.create(R.drawable.imgly_text_design_asset_decorative_03),
                    ImageSource.create(R.drawable.imgly_text_design_asset_decorative_04)
            )
            1 -> arrayOf(
                    ImageSource.create(R.drawable.imgly_text_design_asset_decorative_07),
                    ImageSource.create(R.drawable.imgly_text_design_asset_decorative_08)
            )
            else -> throw RuntimeException("RandomOutOfRange")
        }
    }

    private var lineCount: Int = 0

    // Remembers the line count so createRow can detect the first and last row
    override fun prepareLines(inputLines: ArrayList<Words>): ArrayList<Words> {
        lineCount = inputLines.size
        // Returns the lines unchanged; only their count is kept.
        return inputLines
    }

    /**
     * Set once a row becomes an image row and cleared at the start of each layoutText call, which
     * limits image rows to one per layout.
     */
    private var imagesAssigned: Boolean = false
    override fun layoutText(text: String, lineSpacing: Float): TextLayout {
        imagesAssigned = false
        return super.layoutText(text, lineSpacing)
    }

    override fun createRow(words: Words, lineIndex: Int, lineSpacing: Float, attributes: TextAttributes): TextSprite {
        var newWords = words
        // The font id decides letter case: wolesbro rows are lowercased, permanent_marker rows are
        // uppercased, and all other rows keep the normalized case.
        when (attributes.getFont().getId()) {
            "imgly_font_wolesbro" -> newWords = newWords.copyInLowerCase()
            "imgly_font_permanent_marker" -> newWords = newWords.copyInUpperCase()
        }

        // Takes effect only when excludesEdgeRows is true. With 4 lines, only indices 1 and 2 can
        // become image rows; with 1 line, index 0 is both first and last.
        val isFirstOrLast = excludesEdgeRows && (lineIndex == 0 || lineIndex == lineCount - 1)
        // next() comes first so that a value is drawn for every row. Reordering the || would let
        // the other conditions skip the draw and change how many random values each layout uses.
        val skipGraphicRow = pseudoRandomChoice.next() || imagesAssigned || isFirstOrLast
        return if (skipGraphicRow) {
            TextLineLayout(newWords, lineSpacing, attributes)
        } else {
            // Set before the image row is built, so no later row in this layout gets one.
            imagesAssigned = true
            val (r1, r2) = getDecorativeImages()
            TextDesignRowImage(newWords, lineSpacing, attributes, r1, r2)
        }


    }

    override fun createRows(lines: ArrayList<Words>, lineSpacing: Float): MutableList<TextSprite> {
        val sprites = super.createRows(lines, lineSpacing)
        // TextDesignParticles turns this off and receives only the text rows.
        if (!hasEdgeDecorations) return sprites

        val firstRowType = pseudoRandomRowType.next()
        val lastRowType = pseudoRandomRowType.next()

        val decorativeImage1 = SunshineRow.decorativeImage1
        // The second argument is lineSpacing times decorationScale; with lineSpacing 32 and the
        // default 1/16, it is 2.
        val decoLayer1 = SunshineRow(lineSpacing, lineSpacing * decorationScale, firstRowType).apply { layout() }
        val decoLayer2 = SunshineRow(lineSpacing, lineSpacing * decorationScale, lastRowType).apply { layout() }


        sprites.add(0, decoLayer1)
        sprites.add(decoLayer2)

        return sprites
    }

    var decorationScale = defaultDecorationScale
    open val hasEdgeDecorations: Boolean get() = true
    /**
     * When true, createRow keeps the first and last lines plain.
     */
    open val excludesEdgeRows: Boolean get() = false

    /**
     * Use this constructor to create a new TextDesignSunshine
     *
     */
    constructor() : this(defaultIdentifier, defaultFonts)


    /**
     * Use this constructor if you want to create a Sunshine TextDesign with a custom identifier or custom fonts
     *
     * @param identifier the identifier for the new TextDesign
     * @param fonts the fonts to use for this TextDesign
     */
    constructor(identifier: String, fonts: List<String> = defaultFonts) : super(identifier, fonts) {
        // Scale 1/30 with zero insets. Subclass constructor bodies run after this one and may
        // replace the insets, as TextDesignParticles does.
        scale = 1f / 30f
        bounds.apply {
            left = 0.0f
            top = 0.0f
            right = 0.0f
            bottom = 0.0f
        }
    }

    /**
     * Do not use this. It is needed for the Android [android.os.Parcelable] interface and object recreation.
     */
    constructor(parcel: Parcel) : super(parcel) {
        scale = 1f / 30f
        bounds.apply {
            left = 0.0f
            top = 0.0f
            right = 0.0f
            bottom = 0.0f
        }
    }
}
