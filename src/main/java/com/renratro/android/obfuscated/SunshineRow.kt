/*
 * Acts as a text sprite with no text lines and a fixed height, and draws one tinted image into its
 * frame in place of text. draw relies on the frame whose height layoutElements sets, so layout has
 * to run before drawing. The width is passed to the TextSprite constructor, and the four companion
 * images are the decorative assets a row can show.
 */
package com.renratro.android.obfuscated

import android.graphics.Canvas
import android.graphics.Paint
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode

/**
 * A decorative row of the sunshine designs without text: one image fitted across the row.
 *
 * @param height the height of the row
 */
class SunshineRow(width: Float, private val height: Float, val image: ImageSource) : TextSprite(null, width, null) {

    companion object {
        @JvmField
        val decorativeImage1: ImageSource = ImageSource.create(R.drawable.imgly_text_design_asset_decorative_01)
        @JvmField
        val decorativeImage2: ImageSource = ImageSource.create(R.drawable.imgly_text_design_asset_decorative_02)
        @JvmField
        val decorativeImage3: ImageSource = ImageSource.create(R.drawable.imgly_text_design_asset_decorative_05)
        @JvmField
        val decorativeImage4: ImageSource = ImageSource.create(R.drawable.imgly_text_design_asset_decorative_06)
    }

    /** The colour the image is tinted with. */
    var color = 0xFFFFFFFF.toInt()

    override fun layoutElements(): List<TextLine> {
        getFrame().setHeight(height)
        // An empty list of lines: the row is all image, so setting its height is the whole of its
        // layout.
        return ArrayList()
    }

    override fun draw(canvas: Canvas) {
        // A new paint is made on each draw and given the current color, so a change to color shows
        // on the next draw; bitmap filtering smooths the image when FIT scales it.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).also { it.applyColor(color) }
        canvas.drawImage(image, getFrame(), paint, ImageDrawMode.FIT)
    }
}
