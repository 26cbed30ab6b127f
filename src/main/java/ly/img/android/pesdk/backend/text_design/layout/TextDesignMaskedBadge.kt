/*
 * A masked design that differs from its parent only in the defaults it passes up: its own
 * identifier, a bold font and four badge banderoles. Row creation and masking are inherited
 * unchanged.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import com.renratro.android.obfuscated.Banderole
import com.renratro.android.obfuscated.R

/**
 * A masked design whose first line is cut out of a badge.
 */
open class TextDesignMaskedBadge : TextDesignMasked {

    /**
     * Only the identifier is passed, so fonts and banderoles fall back to this class's own
     * companion defaults, not to the parent's.
     */
    constructor() : this(defaultIdentifier)

    constructor(identifier: String, fonts: List<String> = defaultFonts,
                banderoles: List<Banderole> = defaultBanderoles) : super(identifier, fonts, banderoles)

    /**
     * Do not use this. It is needed for the Android [android.os.Parcelable] interface and object recreation.
     */
    constructor(parcel: Parcel) : super(parcel)

    companion object {
        var defaultIdentifier = "imgly_text_design_masked_badge"
        val defaultFonts = listOf("imgly_font_campton_bold")
        // All four badges use the same font and the same four-value array; only the drawable
        // differs, so another badge would be one more entry with a new drawable and the same
        // arguments.
        val defaultBanderoles = listOf(
            Banderole(R.drawable.imgly_text_design_asset_badge1, "imgly_font_campton_bold", floatArrayOf(0.2f, 0.15f, 0.2f, 0.15f)),
            Banderole(R.drawable.imgly_text_design_asset_badge2, "imgly_font_campton_bold", floatArrayOf(0.2f, 0.15f, 0.2f, 0.15f)),
            Banderole(R.drawable.imgly_text_design_asset_badge3, "imgly_font_campton_bold", floatArrayOf(0.2f, 0.15f, 0.2f, 0.15f)),
            Banderole(R.drawable.imgly_text_design_asset_badge4, "imgly_font_campton_bold", floatArrayOf(0.2f, 0.15f, 0.2f, 0.15f))
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignMaskedBadge> {
            override fun createFromParcel(source: Parcel): TextDesignMaskedBadge = TextDesignMaskedBadge(source)
            override fun newArray(size: Int): Array<TextDesignMaskedBadge?> = arrayOfNulls(size)
        }
    }
}
