/*
 * Defines a text-design particle background that draws from ten circle particle drawables.
 */
package com.renratro.android.obfuscated

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignParticlesBackground

/**
 * The ten image sources and the factor 0.06f are passed unchanged to
 * TextDesignParticlesBackground, which decides how they are used, so changing the particle set
 * only means editing this list.
 */
class CircleParticlesBackground : TextDesignParticlesBackground(
    listOf(
        ImageSource.create(R.drawable.imgly_text_design_particle_circle_01),
        ImageSource.create(R.drawable.imgly_text_design_particle_circle_02),
        ImageSource.create(R.drawable.imgly_text_design_particle_circle_03),
        ImageSource.create(R.drawable.imgly_text_design_particle_circle_04),
        ImageSource.create(R.drawable.imgly_text_design_particle_circle_05),
        ImageSource.create(R.drawable.imgly_text_design_particle_circle_06),
        ImageSource.create(R.drawable.imgly_text_design_particle_circle_07),
        ImageSource.create(R.drawable.imgly_text_design_particle_circle_08),
        ImageSource.create(R.drawable.imgly_text_design_particle_circle_09),
        ImageSource.create(R.drawable.imgly_text_design_particle_circle_10)
    ),
    0.06f
)
