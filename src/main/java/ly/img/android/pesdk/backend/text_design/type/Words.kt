/*
 * A list of words, filled from a text and joined back, whole or spread over groups.
 */
package ly.img.android.pesdk.backend.text_design.type

/**
 * The words of a text, in order, as a text design splits it into lines.
 */
class Words() : ArrayList<String>() {

    constructor(words: List<String>) : this() {
        addAll(words)
    }

    /** Adds the words of the text, split at spaces; empty words are left out. */
    fun splitIntoWords(text: String) {
        // Only the space character splits, so two spaces in a row leave an empty word that is
        // dropped; the words are appended to whatever the list already holds.
        text.split(' ').filterTo(this) { it.isNotEmpty() }
    }

    fun copyInLowerCase(): Words = Words(map { it.lowercase() })

    fun copyInUpperCase(): Words = Words(map { it.uppercase() })

    fun countNumberOfCharacters(): Int = sumOf { it.length }

    /** @return the words joined by [separator] */
    fun joined(separator: Char): String = joinToString(separator.toString())

    /**
     * @return the words joined by spaces into [parts] groups, in order, the earlier groups taking
     * one word more when they do not divide evenly; groups without a word are empty
     */
    fun joined(parts: Int): List<String> {
        val groups = ArrayList<String>(parts)
        var start = 0
        for (part in 0 until parts) {
            // With 5 words in 2 parts each part gets 2 and part 0 one more, so the counts are 3
            // and 2; with 1 word in 3 parts they are 1, 0, 0; 0 parts gives an empty list.
            val count = size / parts + if (part < size % parts) 1 else 0
            groups.add(subList(start, start + count).joinToString(" "))
            start += count
        }
        return groups
    }
}
