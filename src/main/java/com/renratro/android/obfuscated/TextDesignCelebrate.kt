/*
 * Extends TextDesignCelebrateSimple and overrides createRow. Each row becomes a TextDesignRowImage
 * holding the row's words, width limit and attributes, plus two images drawn from the inherited
 * pseudoRandomImage sequence.
 */
package com.renratro.android.obfuscated

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.text_design.layout.TextDesignCelebrateSimple
import ly.img.android.pesdk.backend.text_design.model.row.image.TextDesignRowImage
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * Every line framed by two celebration images, one on each side.
 */
open class TextDesignCelebrate : TextDesignCelebrateSimple {

    /**
     * defaultIdentifier is a var, read at each construction.
     */
    constructor() : this(defaultIdentifier, defaultFonts)

    constructor(identifier: String, fonts: List<String> = defaultFonts) : super(identifier, fonts)

    /**
     * Do not use this. It is needed for the Android [android.os.Parcelable] interface and object recreation.
     */
    constructor(parcel: Parcel) : super(parcel)

    override fun createRow(words: Words, lineIndex: Int, maxWidth: Float, attributes: TextAttributes): TextSprite {
        // Two next() calls per row, evaluated in argument order, so each row advances the sequence
        // by two: the first row built takes values one and two, the next takes three and four.
        return TextDesignRowImage(words, maxWidth, attributes, pseudoRandomImage.next(), pseudoRandomImage.next())
    }

    companion object {
        var defaultIdentifier = "imgly_text_design_celebrate"
        val defaultFonts = listOf("imgly_font_permanent_marker")

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignCelebrate> {
            override fun createFromParcel(source: Parcel): TextDesignCelebrate = TextDesignCelebrate(source)
            override fun newArray(size: Int): Array<TextDesignCelebrate?> = arrayOfNulls(size)
        }
    }
}
