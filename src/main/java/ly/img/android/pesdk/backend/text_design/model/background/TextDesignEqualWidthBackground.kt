/*
 * Draws a text background from up to four optional edge images, each stretched across the band
 * between a content edge and the matching inset. The draw call scales the relative insets into
 * pixels. Then, for each non-null image, it resets one reusable frame to the full content
 * rectangle, pulls in the frame's inner edge by that side's inset times its scale, and draws the
 * image there. Images are drawn in the order top, left, right, bottom, so where frames overlap the
 * later image covers the earlier one. A companion object supplies four ready-made presets.
 */
package ly.img.android.pesdk.backend.text_design.model.background

import android.graphics.Canvas
import android.graphics.Paint

import com.renratro.android.obfuscated.BackgroundDrawer
import com.renratro.android.obfuscated.ContentSize
import com.renratro.android.obfuscated.DrawableResources2
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.SeededRandom
import com.renratro.android.obfuscated.applyColor
import com.renratro.android.obfuscated.drawImage

import kotlin.LazyThreadSafetyMode

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode

class TextDesignEqualWidthBackground
/**
 * All pics should have the same pixel width otherwise the result will be a mess
 *
 * @param imageTop    will be drawn on top to fill the hole canvas width.
 * @param imageLeft   Will be aligned to the left side
 * @param imageBottom will be drawn on bottom to fill the hole canvas width.
 * @param imageRight  Will be aligned to the right side
 */
constructor(
    private val imageTop: ImageSource? = null,
    private val imageLeft: ImageSource? = null,
    private val imageRight: ImageSource? = null,
    private val imageBottom: ImageSource? = null,
    private val topScale: Float = 1f,
    private val leftScale: Float = 1f,
    private val rightScale: Float = 1f,
    private val bottomScale: Float = 1f,
) : BackgroundDrawer {

    // Built lazily on the first draw without synchronization and reused for every draw, so the
    // colour applied by one call stays on it until the next call.
    private val paint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint().apply {
            isFilterBitmap = true
            isAntiAlias = true
        }
    }


    override fun draw(
        canvas: Canvas, textContentSize: ContentSize,
        relativeInsets: MultiRect,
        color: Int, pseudoRandom: SeededRandom,
    ) {
        // All four insets are scaled by the content width, not the height, so the top and bottom
        // bands also grow with width. For example, a width of 500 and a relative top inset of 0.2
        // give an absolute top inset of 100.
        val absoluteInsets = MultiRect.obtainCopy(relativeInsets).apply { scale(textContentSize.width) }
        val destinationRect = MultiRect.obtain(0f, 0f, textContentSize.width, textContentSize.height)

        paint.applyColor(color)

        // One frame is reused for all four sides, and each branch first resets it to the full
        // rectangle so that no edge set by an earlier branch carries into the next.
        val frame = MultiRect.obtainEmpty()
        if (imageTop != null) {
            frame.set(destinationRect)
            // Only the bottom edge moves. With the top inset of 100 from above and a topScale of
            // 0.8, the frame spans y from 0 to 80 across the full width.
            frame.setBottom(destinationRect.getTop() + absoluteInsets.getTop() * topScale)
            canvas.drawImage(imageTop, frame, paint, ImageDrawMode.CENTER)
        }
        if (imageLeft != null) {
            frame.set(destinationRect)
            // The left band keeps the full height and ends at the left inset times leftScale from
            // the left edge, so it overlaps the top and bottom bands at the corners.
            frame.setRight(destinationRect.getLeft() + absoluteInsets.getLeft() * leftScale)
            canvas.drawImage(imageLeft, frame, paint, ImageDrawMode.CENTER)
        }
        if (imageRight != null) {
            frame.set(destinationRect)
            // Measured inward from the right edge: a width of 500, a right inset of 50 and a
            // rightScale of 0.6 put the frame's left edge at 470.
            frame.setLeft(destinationRect.getRight() - absoluteInsets.getRight() * rightScale)
            canvas.drawImage(imageRight, frame, paint, ImageDrawMode.CENTER)
        }
        if (imageBottom != null) {
            frame.set(destinationRect)
            // The bottom band starts at the bottom inset times bottomScale above the bottom edge
            // and keeps the full width.
            frame.setTop(destinationRect.getBottom() - absoluteInsets.getBottom() * bottomScale)
            canvas.drawImage(imageBottom, frame, paint, ImageDrawMode.CENTER)
        }

        // Both pooled rects obtained above are released here, after the last drawImage call that
        // reads frame.
        absoluteInsets.recycle()
        frame.recycle()
    }

    // Positional constructor arguments run in the order top, left, right, bottom, then the four
    // scales in the same order. The first and fourth presets therefore use one image for both the
    // left and right sides, while the second and third use named arguments to leave sides empty.
    companion object {

        /**
         * Replace resources with your own
         *
         * @return array of preset backgrounds
         */
        @JvmStatic
        val presets: Array<TextDesignEqualWidthBackground> = arrayOf(
            TextDesignEqualWidthBackground(
                ImageSource.create(DrawableResources2.imgly_xib_image_text_design_equal_width_background1_1),
                ImageSource.create(DrawableResources2.imgly_xib_image_text_design_equal_width_background1_2),
                ImageSource.create(DrawableResources2.imgly_xib_image_text_design_equal_width_background1_2),
                ImageSource.create(DrawableResources2.imgly_xib_image_text_design_equal_width_background1_3),
                0.8f, 0.6f, 0.6f, 0.8f
            ),
            TextDesignEqualWidthBackground(
                imageLeft = ImageSource.create(DrawableResources2.imgly_xib_image_text_design_equal_width_background2_1),
                imageRight = ImageSource.create(DrawableResources2.imgly_xib_image_text_design_equal_width_background2_1),
                imageBottom = ImageSource.create(DrawableResources2.imgly_xib_image_text_design_equal_width_background2_2),
                leftScale = 0.6f, rightScale = 0.6f, bottomScale = 0.6f,
            ),
            TextDesignEqualWidthBackground(
                imageTop = ImageSource.create(
                    DrawableResources2.imgly_xib_image_text_design_equal_width_background3_1
                ),
                imageBottom = ImageSource.create(DrawableResources2.imgly_xib_image_text_design_equal_width_background3_2),
                topScale = 0.6f, bottomScale = 0.6f,
            ),
            TextDesignEqualWidthBackground(
                ImageSource.create(DrawableResources2.imgly_xib_image_text_design_equal_width_background4_1),
                ImageSource.create(DrawableResources2.imgly_xib_image_text_design_equal_width_background4_3),
                ImageSource.create(DrawableResources2.imgly_xib_image_text_design_equal_width_background4_3),
                ImageSource.create(DrawableResources2.imgly_xib_image_text_design_equal_width_background4_2),
                0.1f, 0.6f, 0.6f, 0.6f
            ),
        )
    }
}
