package com.renratro.android.obfuscated

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignParticlesBackground

/** A particles background of triangles. */
class ParticlesBackgroundThree : TextDesignParticlesBackground(
    listOf(
        ImageSource.create(R.drawable.imgly_text_design_particle_triangle_01),
        ImageSource.create(R.drawable.imgly_text_design_particle_triangle_02),
        ImageSource.create(R.drawable.imgly_text_design_particle_triangle_03),
        ImageSource.create(R.drawable.imgly_text_design_particle_triangle_04),
        ImageSource.create(R.drawable.imgly_text_design_particle_triangle_05),
        ImageSource.create(R.drawable.imgly_text_design_particle_triangle_06),
        ImageSource.create(R.drawable.imgly_text_design_particle_triangle_07),
        ImageSource.create(R.drawable.imgly_text_design_particle_triangle_08),
        ImageSource.create(R.drawable.imgly_text_design_particle_triangle_09),
        ImageSource.create(R.drawable.imgly_text_design_particle_triangle_10)
    )
)
