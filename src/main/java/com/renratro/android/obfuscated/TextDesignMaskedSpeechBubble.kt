/*
 * Declares a preset of TextDesignMasked: the class only chooses the identifier, fonts and
 * banderoles, and the superclass does the layout and drawing. The no-argument constructor takes
 * the companion defaults, while the Parcel constructor and CREATOR let Android rebuild an instance
 * from a parcel.
 */
package com.renratro.android.obfuscated

import android.os.Parcel
import android.os.Parcelable
import com.renratro.android.obfuscated.Banderole
import com.renratro.android.obfuscated.R
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMasked

/**
 * A masked design whose first line is cut out of a speech bubble.
 */
open class TextDesignMaskedSpeechBubble : TextDesignMasked {

    constructor() : this(defaultIdentifier)

    constructor(identifier: String, fonts: List<String> = defaultFonts,
                banderoles: List<Banderole> = defaultBanderoles) : super(identifier, fonts, banderoles)

    /**
     * Do not use this. It is needed for the Android [android.os.Parcelable] interface and object recreation.
     */
    constructor(parcel: Parcel) : super(parcel)

    companion object {
        // A var that the no-argument constructor reads at each call, so changing it affects only
        // instances made afterwards.
        var defaultIdentifier = "imgly_text_design_masked_speech_bubble"
        val defaultFonts = listOf("imgly_font_campton_bold")
        // Both entries pass the same font and the same four-value array; only the drawable
        // differs.
        val defaultBanderoles = listOf(
            Banderole(R.drawable.imgly_text_design_asset_speech_bubble_small, "imgly_font_campton_bold", floatArrayOf(0.15f, 0.1f, 0.15f, 0.2f)),
            Banderole(R.drawable.imgly_text_design_asset_speech_bubble_small2, "imgly_font_campton_bold", floatArrayOf(0.15f, 0.1f, 0.15f, 0.2f))
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignMaskedSpeechBubble> {
            override fun createFromParcel(source: Parcel): TextDesignMaskedSpeechBubble = TextDesignMaskedSpeechBubble(source)
            override fun newArray(size: Int): Array<TextDesignMaskedSpeechBubble?> = arrayOfNulls(size)
        }
    }
}
