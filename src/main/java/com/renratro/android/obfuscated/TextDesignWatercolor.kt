/*
 * Declares a TextDesignMasked preset with three banderoles, built the same way as the speech
 * bubble presets: the no-argument constructor uses the companion defaults, and CREATOR rebuilds
 * instances through the Parcel constructor.
 */
package com.renratro.android.obfuscated

import android.os.Parcel
import android.os.Parcelable
import com.renratro.android.obfuscated.Banderole
import com.renratro.android.obfuscated.R
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMasked

/**
 * A masked design whose first line is cut out of a watercolor stain.
 */
open class TextDesignWatercolor : TextDesignMasked {

    constructor() : this(defaultIdentifier)

    constructor(identifier: String, fonts: List<String> = defaultFonts,
                banderoles: List<Banderole> = defaultBanderoles) : super(identifier, fonts, banderoles)

    /**
     * Do not use this. It is needed for the Android [android.os.Parcelable] interface and object recreation.
     */
    constructor(parcel: Parcel) : super(parcel)

    companion object {
        // Read by the no-argument constructor at each call, so a change applies only to instances
        // made after it.
        var defaultIdentifier = "imgly_text_design_watercolor"
        val defaultFonts = listOf("imgly_font_campton_bold")
        // Every entry uses the same font and an array of four equal values, while the speech
        // bubble presets use unequal ones.
        val defaultBanderoles = listOf(
            Banderole(R.drawable.imgly_text_design_asset_watercolor_01, "imgly_font_wolesbro", floatArrayOf(0.1f, 0.1f, 0.1f, 0.1f)),
            Banderole(R.drawable.imgly_text_design_asset_watercolor_02, "imgly_font_wolesbro", floatArrayOf(0.1f, 0.1f, 0.1f, 0.1f)),
            Banderole(R.drawable.imgly_text_design_asset_watercolor_03, "imgly_font_wolesbro", floatArrayOf(0.1f, 0.1f, 0.1f, 0.1f))
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignWatercolor> {
            override fun createFromParcel(source: Parcel): TextDesignWatercolor = TextDesignWatercolor(source)
            override fun newArray(size: Int): Array<TextDesignWatercolor?> = arrayOfNulls(size)
        }
    }
}
