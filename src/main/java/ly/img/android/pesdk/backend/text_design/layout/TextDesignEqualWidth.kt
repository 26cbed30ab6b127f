/*
 * A text design that adds only a background choice to the base design: styleConfig hands back the
 * next element of a pseudo-random picker over the background presets, and that picker joins the
 * design's listeners when the design is built. Both constructors set a 1/120 scale and a bounds
 * inset of 0.1 on every side, so a design read from a parcel keeps the same layout frame.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import com.renratro.android.obfuscated.BackgroundDrawer
import com.renratro.android.obfuscated.RandomListElement
import com.renratro.android.obfuscated.registerIn
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignEqualWidthBackground

/**
 * Each line is scaled to the full width, as the plain line rows are, inside a frame of edge images
 * picked from the [TextDesignEqualWidthBackground.presets].
 */
open class TextDesignEqualWidth : TextDesign {

    /**
     * presets is an array, so asList wraps it as the list the picker draws from.
     */
    private val pseudoRandomBackground = RandomListElement { TextDesignEqualWidthBackground.presets.asList() }.also {
        it.registerIn(listeners)
    }

    /**
     * Each call takes the next random background, so the style can vary between calls.
     */
    override val styleConfig: BackgroundDrawer
        get() = pseudoRandomBackground.next()

    constructor() : this(defaultIdentifier, defaultFonts)

    constructor(identifier: String, fonts: List<String> = defaultFonts) : super(identifier, fonts) {
        scale = 1f / 120f
        bounds.set(0.1f, 0.1f, 0.1f, 0.1f)
    }

    /**
     * Do not use this. It is needed for the Android [android.os.Parcelable] interface and object recreation.
     */
    constructor(parcel: Parcel) : super(parcel) {
        scale = 1f / 120f
        bounds.set(0.1f, 0.1f, 0.1f, 0.1f)
    }

    companion object {
        var defaultIdentifier = "imgly_text_design_equal_width"
        val defaultFonts = listOf("imgly_font_montserrat_light")

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignEqualWidth> {
            override fun createFromParcel(source: Parcel): TextDesignEqualWidth = TextDesignEqualWidth(source)
            override fun newArray(size: Int): Array<TextDesignEqualWidth?> = arrayOfNulls(size)
        }
    }
}
