/*
 * Configures TextDesign for one line per word: estimateLineCount returns the word count, and both
 * constructors set the same scale and zero bounds. The Parcel constructor calls super(parcel)
 * rather than this(...), so it repeats those two settings itself, and a change to one constructor
 * must be copied to the other.
 */
package com.renratro.android.obfuscated

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * Sets each word on a line of its own, every line scaled to the full width.
 */
open class TextDesignMultiline : TextDesign {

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

    /**
     * For example, three words give three lines, and an empty Words gives 0.
     */
    override fun estimateLineCount(words: Words): Int = words.size

    companion object {
        var defaultIdentifier = "imgly_text_design_multiline"
        val defaultFonts = listOf("imgly_font_campton_bold", "imgly_font_montserrat_light")

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignMultiline> {
            override fun createFromParcel(source: Parcel): TextDesignMultiline = TextDesignMultiline(source)
            override fun newArray(size: Int): Array<TextDesignMultiline?> = arrayOfNulls(size)
        }
    }
}
