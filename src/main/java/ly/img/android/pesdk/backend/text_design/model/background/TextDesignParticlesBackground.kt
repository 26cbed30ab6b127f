/*
 * Scatters randomly chosen images as particles around the text, keeping them out of the inset
 * content area and away from each other. Placement happens in a virtual 1000-unit square.
 * Positions come from pseudoRandom, and a candidate is kept only if it misses both the content
 * rectangle and every particle already accepted. The accepted particles are then scaled to the
 * real content size and drawn, each with a randomly picked image and alpha.
 */
package ly.img.android.pesdk.backend.text_design.model.background

import android.graphics.Canvas
import android.graphics.Paint

import androidx.annotation.ColorInt

import com.renratro.android.obfuscated.BackgroundDrawer
import com.renratro.android.obfuscated.ContentSize
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.Particle
import com.renratro.android.obfuscated.SeededRandom
import com.renratro.android.obfuscated.applyColor
import com.renratro.android.obfuscated.drawImage

import kotlin.LazyThreadSafetyMode
import kotlin.math.roundToInt

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode

open class TextDesignParticlesBackground
/**
 * @param images            the shapes that should be used as particles
 * @param particleSize      Relative 1.0f will fill the hole image Defaults to 0.04f
 * @param particleCount     Amount of particles to spawn in the background
 */
constructor(
    private val images: List<ImageSource>,
    private val particleSize: Float = 0.04f,
    private val particleCount: Int = 50,
) : BackgroundDrawer {
    protected val paint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
        }
    }
    override fun draw(
        canvas: Canvas, textContentSize: ContentSize,
        relativeInsets: MultiRect,
        @ColorInt color: Int, pseudoRandom: SeededRandom,
    ) {
        // An empty image list fails with an exception before any rect is obtained or anything is
        // drawn.
        if (images.isEmpty()) throw RuntimeException("Images are empty!")

        val imageRect = 1000f
        val contentRect = MultiRect.obtain(0f, 0f, imageRect, imageRect)
        // Vertical insets are also multiplied by aspect, so a relative top inset of 0.1 with an
        // aspect of 0.5 moves the top edge down by 50 units.
        contentRect.setTop(contentRect.getTop() + (relativeInsets.getTop() * imageRect * textContentSize.aspect).roundToInt())
        contentRect.setLeft(contentRect.getLeft() + (relativeInsets.getLeft() * imageRect).roundToInt())
        contentRect.setRight(contentRect.getRight() - (relativeInsets.getRight() * imageRect).roundToInt())
        contentRect.setBottom(contentRect.getBottom() - (relativeInsets.getBottom() * imageRect * textContentSize.aspect).roundToInt())

        val particles = ArrayList<Particle>()

        // At most 1000 placement attempts
        for (l in 0 until 1000) {
            if (particles.size >= particleCount) break
            // With the default size of 0.04, width is 40 units and height is 40 times aspect. The
            // candidate rect spans twice these values, centred on a point kept at least width and
            // height away from the square's edges.
            val width = (particleSize * imageRect).roundToInt()
            val height = (particleSize * imageRect * textContentSize.aspect).roundToInt()
            val centerX = pseudoRandom.next(IntRange(width, 1000 - width))
            val centerY = pseudoRandom.next(IntRange(height, 1000 - height))
            val rect = MultiRect.obtain(
                (centerX - width).toFloat(),
                (centerY - height).toFloat(),
                (centerX + width).toFloat(),
                (centerY + height).toFloat()
            )
            // Candidates that touch the text content area are discarded and never reach the
            // overlap check.
            if (rect.intersect(contentRect)) continue
            if (isFree(particles, rect)) {
                particles.add(Particle(rect))
            }
        }

        paint.applyColor(color)

        canvas.save()
        for (particle in particles) {
            val source = pseudoRandom.pick(images)
            // Each particle's alpha is drawn from the range 140 to 230, replacing the alpha of the
            // colour applied above.
            paint.alpha = pseudoRandom.next(IntRange(140, 230))
            // Maps virtual units to real pixels per axis, so a content width of 500 gives a factor
            // of 0.5 in x.
            particle.contentFrame.scale(textContentSize.width / imageRect, textContentSize.height / imageRect)
            canvas.drawImage(source, particle.contentFrame, paint, ImageDrawMode.FIT)
            particle.contentFrame.recycle()
        }

        canvas.restore()
    }

    // Returns false at the first accepted particle whose collision frame the candidate intersects,
    // and returns true only when it clears all of them.
    private fun isFree(particles: List<Particle>, rect: MultiRect): Boolean {
        for (particle in particles) {
            if (rect.intersect(particle.collisionFrame)) {
                return false
            }
        }
        return true
    }

    companion object {}
}
