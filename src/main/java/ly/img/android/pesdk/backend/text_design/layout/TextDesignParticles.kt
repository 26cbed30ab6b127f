/*
 * Defines a variant of TextDesignSunshine that drops the edge decoration layers and uses particle
 * backgrounds and particle image pairs instead. Each read of styleConfig draws one of three
 * particle backgrounds. getDecorativeImages draws one of three drawable pairs. Both draws come
 * from random sources registered in the inherited listeners. Because hasEdgeDecorations is false,
 * the inherited createRows returns only the text rows, and because excludesEdgeRows is true, the
 * inherited createRow never turns the first or last line into an image row.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Size
import com.renratro.android.obfuscated.BackgroundDrawer
import com.renratro.android.obfuscated.CircleParticlesBackground
import com.renratro.android.obfuscated.ParticlesBackgroundThree
import com.renratro.android.obfuscated.ParticlesBackgroundTwo
import com.renratro.android.obfuscated.R
import com.renratro.android.obfuscated.RandomInt
import com.renratro.android.obfuscated.RandomListElement
import com.renratro.android.obfuscated.registerIn
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignParticlesBackground

open class TextDesignParticles : TextDesignSunshine {

    private val backgrounds = listOf<TextDesignParticlesBackground>(
            CircleParticlesBackground(),
            ParticlesBackgroundTwo(),
            ParticlesBackgroundThree()
    )
    /**
     * Draws from the three backgrounds above and is registered in listeners like the other random
     * sources of this design.
     */
    private val pseudoRandomBackground = RandomListElement { backgrounds }.also {
        it.registerIn(listeners)
    }

    /**
     * Calls next() on every read instead of caching a value, so repeated reads may return
     * different backgrounds.
     */
    override val styleConfig: BackgroundDrawer
        get() = pseudoRandomBackground.next()

    /**
     * The range 0..2 has to match the three branches of getDecorativeImages, because any other
     * value reaches the else branch and throws.
     */
    private val pseudoRandomDecoType = RandomInt { 0..2 }.also {
        it.registerIn(listeners)
    }

    @Size(2)
    override fun getDecorativeImages(): Array<ImageSource> {
        // Each branch returns exactly two images, and the inherited createRow destructures them
        // into the two images it passes to TextDesignRowImage.
        return when (pseudoRandomDecoType.next()) {
            0 -> arrayOf(
                    ImageSource.create(R.drawable.imgly_text_design_particle_holder_01),
                    ImageSource.create(R.drawable.imgly_text_design_particle_holder_02)
            )
            1 -> arrayOf(
                    ImageSource.create(R.drawable.imgly_text_design_particle_holder_03),
                    ImageSource.create(R.drawable.imgly_text_design_particle_holder_04)
            )
            2 -> arrayOf(
                    ImageSource.create(R.drawable.imgly_text_design_particle_holder_05),
                    ImageSource.create(R.drawable.imgly_text_design_particle_holder_06)
            )
            else -> throw RuntimeException("Random out of range")
        }
    }

    override val hasEdgeDecorations: Boolean get() = false

    override val excludesEdgeRows: Boolean get() = true

    companion object {

        /**
         * Used by the no-argument constructor. As a var, changing it affects only designs created
         * afterwards.
         */
        var defaultIdentifier2 = "imgly_text_design_particles"
        /**
         * Same list as TextDesignSunshine.defaultFonts, including the repeated wolesbro entry,
         * which gives that font two of the four slots in pickFont's lineIndex modulo choice.
         */
        protected val defaultFonts2 = listOf(
                "imgly_font_permanent_marker",
                "imgly_font_wolesbro",
                "imgly_font_wolesbro",
                "imgly_font_montserrat_light"
        )
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignParticles> {
            override fun createFromParcel(source: Parcel): TextDesignParticles = TextDesignParticles(source)
            override fun newArray(size: Int): Array<TextDesignParticles?> = arrayOfNulls(size)
        }
    }

    /**
     * Use this constructor to create a new TextDesignParticles
     *
     */
    constructor() : this(defaultIdentifier2, defaultFonts2)

    /**
     * Use this constructor if you want to create a Particles TextDesign with a custom identifier or custom fonts
     *
     * @param identifier the identifier for the new TextDesign
     * @param fonts the fonts to use for this TextDesign
     */
    constructor(identifier: String, fonts: List<String> = defaultFonts2) : super(identifier, fonts) {
        // Runs after the TextDesignSunshine constructor body, so these 0.3 insets replace the zero
        // insets that it sets.
        bounds.apply {
            left = 0.3f
            top = 0.3f
            right = 0.3f
            bottom = 0.3f
        }
    }

    /**
     * Do not use this. It is needed for the Android [android.os.Parcelable] interface and object recreation.
     */
    constructor(parcel: Parcel) : super(parcel) {
        // Same insets as the identifier constructor, again applied after the superclass
        // constructor has run.
        bounds.apply {
            left = 0.3f
            top = 0.3f
            right = 0.3f
            bottom = 0.3f
        }
    }
}
