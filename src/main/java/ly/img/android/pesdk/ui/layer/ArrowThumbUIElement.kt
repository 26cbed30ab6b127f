/*
 * Draws a thumb handle from a drawable resource that is decoded once into a bitmap, and reports
 * how far a touch is from it. The constructor sizes the element to the bitmap and sets its pivot
 * from the alignment. Drawing and hit testing both work in the element's own coordinates, using
 * pooled objects that are returned after use.
 */
package ly.img.android.pesdk.ui.layer

import android.graphics.Bitmap
import android.graphics.Canvas

import androidx.annotation.DrawableRes
import androidx.annotation.MainThread

import com.renratro.android.obfuscated.BaseUIElement
import com.renratro.android.obfuscated.AppContextHolder
import com.renratro.android.obfuscated.BitmapUtils
import com.renratro.android.obfuscated.SnapMath

import ly.img.android.pesdk.backend.model.chunk.RectRecycler
import ly.img.android.pesdk.utils.TransformedVector

@MainThread
class ArrowThumbUIElement(@JvmField val type: THUMB_ALIGNMENT, @DrawableRes res: Int) : BaseUIElement() {
    enum class THUMB_ALIGNMENT { CENTER, BOTTOM }

    companion object {
        @JvmField
        var defaultSize: Int = -1
    }

    @JvmField
    val paddingThumpBitmap: Bitmap = BitmapUtils.decodeResource(AppContextHolder.getAppContext(), res)

    init {
        when (type) {
            // CENTER pivots at the bitmap's middle (0.5, 0.5), and BOTTOM at the middle of its
            // lower edge (0.5, 1).
            THUMB_ALIGNMENT.CENTER -> getPivot().also {
                it[0] = .5f
                it[1] = .5f
            }
            THUMB_ALIGNMENT.BOTTOM -> getPivot().also {
                it[0] = .5f
                it[1] = 1f
            }
        }

        setWidth(paddingThumpBitmap.width.toFloat())
        setHeight(paddingThumpBitmap.height.toFloat())

        setInteractive(true)
    }

    override fun distanceTo(vectorPos: TransformedVector): Float {
        // Maps the touch into the element's source coordinates and measures from their origin. The
        // pooled vector is recycled only after both coordinates have been read.
        return TransformedVector.obtain().let { distVector ->
            distVector.setTransformation(getTransformation(), 1, 1)
            distVector.setPosition(vectorPos.getX(), vectorPos.getY())
            SnapMath.distance(0f, 0f, distVector.getSourcePositionX(), distVector.getSourcePositionY())
                    .also {
                        distVector.recycle()
                    }
        }
    }

    override fun getColor(): Int = defaultSize

    override fun drawElement(canvas: Canvas) {
        // The destination rect matches the bitmap size, so the whole bitmap is drawn unscaled. The
        // pooled rect is handed back after the draw.
        RectRecycler.obtain(0, 0, paddingThumpBitmap.width, paddingThumpBitmap.height).also { nativeDst ->
            canvas.drawBitmap(paddingThumpBitmap, null, nativeDst, getPaint())
            RectRecycler.recycleRect(nativeDst)
        }
    }
}
