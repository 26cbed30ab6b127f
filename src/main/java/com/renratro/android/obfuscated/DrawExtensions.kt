/*
 * applyColor splits a colour into an opaque tint and an alpha. drawImage decodes the image at the
 * frame's size, maps an optional region onto that bitmap and draws the result with drawBitmap.
 */
package com.renratro.android.obfuscated

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode

/**
 * Tints what the paint draws with [color], keeping each pixel's alpha; the paint's alpha becomes
 * the colour's.
 */
fun Paint.applyColor(color: Int) {
    // Forcing the alpha to 0xFF keeps the tint at full strength, so the colour's alpha is applied
    // once, through the paint on the next line.
    colorFilter = PorterDuffColorFilter(color or 0xFF000000.toInt(), PorterDuff.Mode.SRC_IN)
    // ushr keeps the result in 0..255 for any colour: 0x80FF0000 gives 128, where shr would give
    // -128.
    alpha = color ushr 24
}

/**
 * Draws the image into [frame]: [ImageDrawMode.FIT] scales it to fit inside the frame, centred,
 * keeping its aspect; [ImageDrawMode.CENTER] fills the frame. [region] picks a part of the image
 * (in image pixels); null draws all of it.
 */
fun Canvas.drawImage(image: ImageSource, frame: RectF, paint: Paint, mode: ImageDrawMode, region: Rect? = null) {
    val width = frame.width().toInt()
    val height = frame.height().toInt()
    // toInt truncates, so a frame under one pixel in either direction draws nothing.
    if (width <= 0 || height <= 0) return
    val bitmap = image.getBitmap(width, height, true) ?: return
    // A region is given in the image's own pixels, so it is scaled to the decoded bitmap.
    val scale = bitmap.width.toFloat() / Math.max(image.size.width, 1)
    val source = region?.let {
        Rect((it.left * scale).toInt(), (it.top * scale).toInt(), (it.right * scale).toInt(), (it.bottom * scale).toInt())
    } ?: Rect(0, 0, bitmap.width, bitmap.height)
    val destination = RectF(frame)
    if (mode == ImageDrawMode.FIT) {
        // For example, a 200 by 100 frame and a 400 by 400 source give min(0.5, 0.25) = 0.25, so
        // the image is drawn 100 by 100, centred. Every other mode keeps destination equal to the
        // frame.
        val scale = Math.min(frame.width() / source.width(), frame.height() / source.height())
        val fitWidth = source.width() * scale
        val fitHeight = source.height() * scale
        destination.set(
            frame.centerX() - fitWidth / 2f, frame.centerY() - fitHeight / 2f,
            frame.centerX() + fitWidth / 2f, frame.centerY() + fitHeight / 2f
        )
    }
    drawBitmap(bitmap, source, destination, paint)
}
