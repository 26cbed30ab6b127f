/*
 * Renders a CanvasDecoderDrawable subclass into bitmaps, so that a canvas drawing can serve as a
 * vector Decoder. The drawable is created lazily through a SingletonReference built from the given
 * class. If it can't be created, brokenDrawable takes its place. Every getBitmap overload ends in
 * drawAsBitmap, which sizes an ARGB bitmap by dividing by a sample and scales the canvas by its
 * inverse before the drawable paints. invalidate drops both the cached instance and the cached
 * size, so both are rebuilt on next use.
 */
package ly.img.android.pesdk.backend.decoder.vector

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.Log

import androidx.annotation.Keep
import androidx.annotation.WorkerThread

import com.renratro.android.obfuscated.BitmapDefaults
import com.renratro.android.obfuscated.AppContextHolder
import com.renratro.android.obfuscated.ImageSize
import com.renratro.android.obfuscated.MultiRect
import android.util.Log.getStackTraceString

import java.lang.ref.WeakReference

import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlin.text.trimIndent

import ly.img.android.pesdk.backend.decoder.Decoder
import ly.img.android.pesdk.backend.model.constant.DrawableState
import ly.img.android.pesdk.utils.SingletonReference
import ly.img.android.pesdk.utils.ThreadUtils

@Keep
open class CanvasDecoder(
    context: Context,
    private var drawClass: Class<out CanvasDecoderDrawable>
) : Decoder() {

  protected val contextValue: WeakReference<Context?> = WeakReference(context)


  /**
   * Placeholder with a fixed 1024x1024 size that paints a black square with three centered lines
   * of white text, so a failed instantiation still yields a drawable image.
   */
  val brokenDrawable = object : CanvasDecoderDrawable() {

    override fun calculateSize(): ImageSize {
      return ImageSize(1024, 1024)
    }

    override fun draw(canvas: Canvas) {
      val paint = TextPaint()
      val text1 = "Can't create Class"
      val text2 = "this could be a"
      val text3 = "Proguard/R8 Issue"

      paint.color = Color.BLACK
      canvas.drawRect(0f, 0f, 1024f, 1024f, paint)
      paint.color = Color.WHITE
      paint.textSize = 100f
      paint.textAlign = Paint.Align.CENTER

      val fontHeight = paint.fontMetrics.let { it.bottom - it.top }
      // Starts one and a half line heights above the centre. With each line a fontHeight further
      // down, the third baseline lands at 512 + 0.5 × fontHeight, so the block sits around the
      // middle.
      var y = 512f - fontHeight * 1.5f
      canvas.drawText(text1, 512f, y, paint)
      y += fontHeight
      canvas.drawText(text2, 512f, y, paint)
      y += fontHeight
      canvas.drawText(text3, 512f, y, paint)
    }
  }

  /**
   * First tries a constructor taking only a Context, passing the weakly held context, which may
   * already be null. A NoSuchMethodException falls back to the no-argument constructor, and an
   * InstantiationException there yields brokenDrawable. Any other exception from the first attempt
   * also yields brokenDrawable.
   */
  protected val drawInstance: SingletonReference<CanvasDecoderDrawable> = SingletonReference {
    try {
      val constructor = drawClass.getConstructor(Context::class.java)
      return@SingletonReference constructor.newInstance(contextValue.get())
    } catch (noMethodException: NoSuchMethodException) {
      try {
        return@SingletonReference drawClass.newInstance()
      } catch (instantiationException: InstantiationException) {
        Log.e("FATAL EXCEPTION", "\n" + """
                    Can't create new ${drawClass.name}(context),
                    because you need a constructor with the context parameter only OR without any parameter.
                    If you have this constructor this could be a proguard issue.
                 """.trimIndent(), instantiationException)

        return@SingletonReference brokenDrawable
      }
    } catch (e: Exception) {
      Log.e("FATAL EXCEPTION", "Can't create CanvasDecoder.Drawable instance, because", e)
      return@SingletonReference brokenDrawable
    }
  }

  /**
   * Sample acts as a divisor: a 400x300 slice with sample 2 gives a 200x150 bitmap.
   * coerceAtLeast(1) keeps empty slices or sizes at least one pixel wide and high.
   */
  private fun drawAsBitmap(slice: MultiRect?, sample: Float): Bitmap {
    val bitmap: Bitmap
    val canvas: Canvas
    if (slice != null) {
      bitmap = Bitmap.createBitmap(
          /* width = */ (slice.width() / sample).roundToInt().coerceAtLeast(1),
          /* height = */ (slice.height() / sample).roundToInt().coerceAtLeast(1),
          /* config = */ Bitmap.Config.ARGB_8888
      )
      canvas = Canvas(bitmap)
      // Moves the slice's origin to the canvas origin so only the sliced area lands on the bitmap;
      // this translate happens before the scale below, so slice offsets are divided by the sample.
      canvas.translate(-slice.left / sample, -slice.top / sample)
    } else {
      bitmap = Bitmap.createBitmap(
          /* width = */ (size.width / sample).roundToInt().coerceAtLeast(1),
          /* height = */ (size.height / sample).roundToInt().coerceAtLeast(1),
          /* config = */ Bitmap.Config.ARGB_8888
      )
      canvas = Canvas(bitmap)
    }
    // The save/restore pair undoes the scale even if draw throws. setBitmap(null) detaches the
    // canvas before the bitmap is handed out.
    canvas.save()
    val scale = 1f / sample
    try {
      canvas.scale(scale, scale)
      // If no instance is available, the freshly created bitmap is returned without anything drawn
      // on it.
      drawInstance.value?.draw(canvas)
    } finally {
      canvas.restore()
    }
    canvas.setBitmap(null)

    return bitmap
  }

  @WorkerThread
  override fun decodeSize(): ImageSize {
    // On the main thread, the size is resolved on a new thread while this thread blocks on the
    // result. Any failure returns ImageSize.EMPTY instead of throwing.
    if (ThreadUtils.isMainThread()) {
      Log.e("CanvasDrawable", "DecodeSize in mainThread not allowed\n" + getStackTraceString(Throwable()))
      @Suppress("TooGenericExceptionCaught")
      try {
        // The single-slot queue acts as a handoff: take blocks until the worker thread has put its
        // size.
        val mainJob = java.util.concurrent.ArrayBlockingQueue<ImageSize>(1)
        mainJob.clear()
        // Resolve the size off the main thread and wait for the result.
        Thread {
          mainJob.put(drawInstance.value?.size ?: ImageSize.EMPTY)
        }.start()
        return mainJob.take() as ImageSize
      } catch (e: Exception) {
        e.printStackTrace()
        return ImageSize.EMPTY
      }

    } else {
      // A null drawable instance falls back to ImageSize.EMPTY.
      return drawInstance.value?.size ?: ImageSize.EMPTY
    }
  }

  @WorkerThread
  override fun getBitmap(width: Int, height: Int, cover: Boolean, callerState: DrawableState?): Bitmap {
    // cover and callerState are not used here. The whole drawing is rendered at the sample
    // computed for the requested width and height.
    val exactSample = calculateExactSample(width.toFloat(), height.toFloat(), true)
    return drawAsBitmap(null, exactSample)
  }

  /**
   * A getter with no backing field, so each call logs a warning and builds a new BitmapDrawable
   * around the empty bitmap.
   */
  override fun getDrawable(): Drawable = emptyDrawable; private val emptyDrawable: Drawable
    get() {
      Log.w("IMGLY", "getDrawable is not implemented for CanvasDecoder.")
      return BitmapDrawable(AppContextHolder.getAppResource(), BitmapDefaults.EMPTY_BITMAP)
    }

  /**
   * Always reports true.
   */
  override fun isVector(): Boolean = vector; private val vector: Boolean
    get() = true

  fun invalidate() {
    drawInstance.destroy()
    invalidateSize()
  }

  @WorkerThread
  override fun getBitmap(bounds: RectF, region: RectF): Bitmap {
    // The slice comes from the MultiRect pool and is recycled right after drawing, so it must not
    // be used after that.
    val imageSlice: MultiRect = calculateImageSlice(bounds, region)
    val exactSample = calculateExactSample(bounds.width(),
        bounds.height(), true)

    val bitmap = drawAsBitmap(imageSlice, exactSample)
    imageSlice.recycle()
    return bitmap
  }

  @WorkerThread
  override fun getBitmap(slice: MultiRect, sampleSize: Int): Bitmap {
    // The integer sample is used directly as the divisor. The slice is not recycled here and stays
    // owned by the caller.
    return drawAsBitmap(slice, sampleSize.toFloat())
  }

  @WorkerThread
  fun calculateImageSlice(bounds: RectF, region: RectF): MultiRect {
    val sample = calculateExactSample(
        bounds.width(),
        bounds.height(),
        true
    )
    return MultiRect.obtain(region).apply {
      offset(
          /* dx = */ -bounds.left,
          /* dy = */ -bounds.top
      )
      scale(sample)
    }
  }

  companion object {

    /**
     * Read once from the app resources when the companion is initialised.
     */
    @JvmField
    val density = AppContextHolder.getAppResource().displayMetrics.density

    @Suppress("MagicNumber")
    @JvmField
    val maxCacheSize: Int = ceil((16384f * density).toDouble() * density).toInt() // pixel max size
  }

}
