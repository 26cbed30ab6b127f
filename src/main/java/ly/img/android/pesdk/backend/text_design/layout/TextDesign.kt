/*
 * Turns a text string into a randomized multi-line layout. layoutText normalizes whitespace and
 * splits the text into words. It picks a line count near the square root of the word count and
 * deals the words onto the lines at random, at least one word per line. It then merges very short
 * lines into a neighbour and builds one laid-out TextSprite per line, each with its own picked
 * font. bindStateHandler must be called before anything reads assetConfig or fonts. The random
 * sources are registered in listeners, so updateListeners(time) reaches them.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import com.renratro.android.obfuscated.BackgroundDrawer
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.RandomPicker
import com.renratro.android.obfuscated.SeededRandom
import com.renratro.android.obfuscated.TextAttributes
import com.renratro.android.obfuscated.TextLayout
import com.renratro.android.obfuscated.TextLineLayout
import com.renratro.android.obfuscated.TextSprite
import com.renratro.android.obfuscated.TextStyle
import com.renratro.android.obfuscated.ToolOption
import com.renratro.android.obfuscated.UpdateListener
import com.renratro.android.obfuscated.registerIn
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.type.Words
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

abstract class TextDesign : ToolOption, Parcelable {

    /**
     * Null here and handed unchanged to TextLayout; subclasses override it to supply a background
     * drawer.
     */
    open val styleConfig: BackgroundDrawer? = null

    /**
     * Reading this before bindStateHandler throws, so the !! in assetConfig never sees null.
     */
    var stateHandler: StateHandler? = null
        get() = field ?: throw RuntimeException("You have to call bindStateHandler before you can render the layout")
        private set

    /**
     * Resolved once on first access and cached without synchronization, so that first access must
     * come after bindStateHandler.
     */
    val assetConfig: AssetConfig by lazy(LazyThreadSafetyMode.NONE) {
        stateHandler!!.getStateModel(AssetConfig::class.java)
    }


    var fontIdentifiers: List<String> = emptyList()


    val listeners = HashSet<UpdateListener>()
    /**
     * Forwards the same time value to every registered listener, including the random sources
     * declared below.
     */
    fun updateListeners(time: Long) {
        for (it in listeners) {
            it.update(time)
        }
    }

    /**
     * Built once on first access in fontIdentifiers order; assigning fontIdentifiers afterwards
     * does not rebuild the array.
     */
    internal open val fonts: Array<TextStyle> by lazy {
        Array(fontIdentifiers.size) {
            assetConfig.getAsset(TextStyle::class.java, fontIdentifiers[it])
        }
    }

    /**
     * Fonts are passed as a lambda rather than a value, so building the picker does not itself
     * read the lazy fonts array.
     */
    internal val pseudoFontRandom = RandomPicker { fonts }.also { it.registerIn(listeners) }

    private val lineCountRandom = SeededRandom().also { it.registerIn(listeners) }

    private val wordRandom = SeededRandom().also { it.registerIn(listeners) }

    /**
     * Zero by default and handed unchanged to TextLayout; subclasses set their own value.
     */
    var scale: Float = 0.0f;

    /**
     * Left and right are used in layoutText as fractions of maxWidth, not as absolute sizes.
     */
    val bounds: MultiRect = MultiRect.permanent(0.0f, 0.0f, 0.0f, 0.0f)


    constructor(identifier: String, fontIdentifiers: List<String>) : super(identifier) {
        this.fontIdentifiers = fontIdentifiers
    }

    /**
     * Reads the font list right after the superclass data, the same order writeToParcel writes it.
     */
    constructor(parcel: Parcel) : super(parcel) {
        fontIdentifiers = parcel.createStringArrayList()!!
    }

    fun bindStateHandler(stateHandler: StateHandler) {
        this.stateHandler = stateHandler
    }

    open fun countWords(words: Words): Int {
        return words.size
    }

    open fun normalizeWhitespace(inputText: String): String {
        return inputText.replace('\n', ' ').replace('\t', ' ')
    }


    override fun getOptionClass(): Class<out ToolOption> {
        return TextDesign::class.java
    }

    open fun splitIntoLines(text: String): ArrayList<Words> {
        val words = splitWords(text)

        // merge every line with fewer than 3 characters into its shorter neighbour
        var shortLine: Int
        // Each pass finds the first line shorter than 3 characters and moves it into whichever
        // neighbour has fewer characters; a missing neighbour counts as Int.MAX_VALUE.
        do {
            shortLine = -1
            words.withIndex().forEach { word ->
                if (shortLine == -1 && word.value.countNumberOfCharacters() < 3) {
                    shortLine = word.index
                }
            }
            if (shortLine > -1) {
                val before = words.getOrNull(shortLine - 1)
                val after = words.getOrNull(shortLine + 1)

                val sizeBefore = before?.countNumberOfCharacters() ?: Int.MAX_VALUE
                val sizeAfter = after?.countNumberOfCharacters() ?: Int.MAX_VALUE

                // Ties go to the following line. For example, a 2-character first line has no line
                // before it (MAX_VALUE), so it is prepended to the line after it.
                if (sizeBefore < sizeAfter) {
                    before?.addAll(words.removeAt(shortLine))
                } else {
                    after?.addAll(0, words.removeAt(shortLine))
                }
            }

        } while (shortLine > -1 && words.size > 1)
        return words
    }

    /**
     * For example, 5 words give ceil(sqrt(5)) = ceil(2.24) = 3 lines.
     */
    open fun estimateLineCount(words: Words): Int {
        return ceil(sqrt(words.size.toDouble())).toInt()
    }

    internal open fun pickFont(index: Int, words: Words): TextStyle {
        return pseudoFontRandom.next()
    }

    private fun computeLineCount(words: Words): Int {
        val optimalLines = estimateLineCount(words)

        var lineCount = optimalLines

        // Only texts of 4 or more words get extra lines. For 25 words, the 5 base lines gain
        // lineCountRandom.next over 0..2, because 5 * 0.4 = 2.
        if (words.size >= 4) {
            lineCount += lineCountRandom.next(0..max(optimalLines * 0.4f, 1f).toInt())
        }

        // Capping by countWords keeps lines at most the word count under the default count, so
        // distributeWords can give each line a word.
        return min(lineCount, countWords(words))
    }

    /**
     * For example, 3 lines and 7 words start at [1, 1, 1], and the 4 remaining words each add 1 to
     * a line chosen by wordRandom, so the counts always sum to 7.
     */
    internal fun distributeWords(lines: Int, wordCount: Int): IntArray {
        if (lines == 0 && wordCount > 0) {
            throw IllegalArgumentException("zero lines by more then zero words")
        }
        val wordsPerLine = IntArray(lines)


        // at least one word per line
        for (i in 0 until lines) {
            wordsPerLine[i] = 1
        }

        for (i in lines until wordCount) {
            wordsPerLine[wordRandom.next(lines)]++
        }

        return wordsPerLine
    }

    /**
     * Cuts the word list into consecutive runs, so counts [2, 3] on 5 words give words 0 to 1 and
     * words 2 to 4.
     */
    internal fun splitWordsByLines(words: Words, wordsPerLine: IntArray): ArrayList<Words> {
        val lines = ArrayList<Words>()

        var start = 0;
        wordsPerLine.forEach {
            val end = start + it

            // min stops the last run at the list end if the counts add up to more than the words.
            lines.add(Words(words.subList(start, min(end, words.size))))

            start = end
        }
        return lines
    }

    /**
     * Splits into words, chooses the line count, deals counts per line, then slices the words by
     * those counts.
     */
    internal fun splitWords(s: String): ArrayList<Words> {
        val words = Words()

        words.splitIntoWords(s)

        val lineCount = computeLineCount(words)

        val distributeWords = distributeWords(lineCount, words.size)
        return splitWordsByLines(words, distributeWords)
    }

    open fun layoutText(text: String, maxWidth: Float): TextLayout {
        val normalized = normalizeWhitespace(text)
        val lines = prepareLines(splitIntoLines(normalized))
        // The rows get the width left after the side bounds. For example, maxWidth 1000 with left
        // 0.1 and right 0.05 gives 850.
        val rows = createRows(lines, maxWidth - bounds.getLeft() * maxWidth - bounds.getRight() * maxWidth)

        return TextLayout(normalized, lines, bounds, scale, rows, styleConfig, maxWidth)
    }

    open fun createRows(lines: ArrayList<Words>, maxWidth: Float): MutableList<TextSprite> {
        val rows = ArrayList<TextSprite>(lines.size)
        for ((index, words) in lines.withIndex()) {
            // pickFont runs once per line in order; the default ignores the index and words and
            // takes the next pseudo-random font.
            val attributes = TextAttributes(pickFont(index, lines[index]))

            val row = createRow(words, index, maxWidth, attributes)
            // Each row is laid out before it is collected, so TextLayout receives measured rows.
            row.layout()
            rows.add(row)
        }

        return rows
    }

    open fun createRow(words: Words, lineIndex: Int, maxWidth: Float, attributes: TextAttributes): TextSprite {
        return TextLineLayout(words, maxWidth, attributes)
    }

    /**
     * Identity hook run between line splitting and row creation.
     */
    open fun prepareLines(inputLines: ArrayList<Words>): ArrayList<Words> {
        return inputLines
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Written after the superclass data, in the order the Parcel constructor reads it back.
        dest.writeStringList(fontIdentifiers)
    }

    companion object TextDesignCompanion
}
