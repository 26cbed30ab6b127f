/*
 * A TextDesignEqualWidth with new defaults only: its own identifier and one bold font.
 */
package com.renratro.android.obfuscated

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidth

/**
 * The equal width design set in a bold font.
 */
open class TextDesignEqualWidthFat : TextDesignEqualWidth {

    constructor() : this(defaultIdentifier, defaultFonts)

    /**
     * fonts defaults to defaultFonts, so passing only an identifier keeps the bold font under
     * another id.
     */
    constructor(identifier: String, fonts: List<String> = defaultFonts) : super(identifier, fonts)

    /**
     * Do not use this. It is needed for the Android [android.os.Parcelable] interface and object recreation.
     */
    constructor(parcel: Parcel) : super(parcel)

    companion object {
        var defaultIdentifier = "imgly_text_design_equal_width_fat"
        val defaultFonts = listOf("imgly_font_campton_bold")

        // Exposed with @JvmField so that the platform finds a static CREATOR on the class when
        // unparcelling.
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignEqualWidthFat> {
            override fun createFromParcel(source: Parcel): TextDesignEqualWidthFat = TextDesignEqualWidthFat(source)
            override fun newArray(size: Int): Array<TextDesignEqualWidthFat?> = arrayOfNulls(size)
        }
    }
}
