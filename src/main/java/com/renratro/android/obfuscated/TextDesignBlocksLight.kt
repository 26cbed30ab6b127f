/*
 * Changes only the defaults of TextDesignBlocks: the identifier, a single light font, and the
 * DEFAULT plus ALTERNATIVE banderoles.
 */
package com.renratro.android.obfuscated

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocks

/**
 * The blocks design set in a light font.
 */
open class TextDesignBlocksLight : TextDesignBlocks {

    constructor() : this(defaultIdentifier)

    /**
     * Every parameter after the identifier has a default, so Kotlin callers may pass just an id.
     * Java callers see only the full three-argument signature.
     */
    constructor(identifier: String, fonts: List<String> = defaultFonts,
                banderoles: List<Banderole> = listOf(Banderole.DEFAULT, Banderole.ALTERNATIVE)) : super(identifier, fonts, banderoles)

    /**
     * Do not use this. It is needed for the Android [android.os.Parcelable] interface and object recreation.
     */
    constructor(parcel: Parcel) : super(parcel)

    companion object {
        var defaultIdentifier = "imgly_text_design_blocks_light"
        val defaultFonts = listOf("imgly_font_montserrat_light")

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignBlocksLight> {
            override fun createFromParcel(source: Parcel): TextDesignBlocksLight = TextDesignBlocksLight(source)
            override fun newArray(size: Int): Array<TextDesignBlocksLight?> = arrayOfNulls(size)
        }
    }
}
