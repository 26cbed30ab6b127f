/*
 * Supplies a GL texture for an image or video source and draws it tile by tile into frame buffers.
 * For an image, a background full loader decodes a downscaled bitmap into partTexture, which
 * becomes currentTexture. drawTile draws currentTexture into each tile. When a tile needs more
 * detail than that bitmap holds, drawTile records the tile in dirtyRect and starts the part
 * loader, which decodes just that region into fullTexture and stores its area in sharpRect so
 * later draws overlay it. For a video, currentTexture is the video texture, whose frame callback
 * marks the object ready. Shared state is guarded by a fair lock, and drawTile returns false until
 * ready is set by the first loaded bitmap or video frame.
 */
package ly.img.android.opengl.textures

import android.graphics.Paint
import android.graphics.RectF
import android.opengl.GLES20
import android.os.Build
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import com.renratro.android.obfuscated.AppContextHolder
import com.renratro.android.obfuscated.BitmapUtils
import com.renratro.android.obfuscated.Blender
import com.renratro.android.obfuscated.GlBitmapTexture
import com.renratro.android.obfuscated.GlObject
import com.renratro.android.obfuscated.GlRect
import com.renratro.android.obfuscated.GlTexture
import com.renratro.android.obfuscated.MathUtils2
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.R
import com.renratro.android.obfuscated.RectUtils
import com.renratro.android.obfuscated.TransformMatrix
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.min
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.utils.ThreadUtils

@Suppress("DEPRECATION")
class GlSourceTileTexture : GlObject() {
    private var videoSource: VideoSource? = null
    private var imageSource: ImageSource? = null

    private var width: Int = 0
    private var height: Int = 0
    private var rotation: Int = 0

    /**
     * Invoked on the main thread through callbackRunnable after a bitmap, a region or a video
     * frame has been loaded.
     */
    var readyCallback: (() -> Unit)? = null

    /**
     * Falls back to the placeholder drawable when no image source was set, so both loaders always
     * have something to decode.
     */
    private val imageSourceNotNull: ImageSource
        get() = imageSource ?: ImageSource.create(R.drawable.imgly_broken_or_missing_file)

    /**
     * Either partTexture (image) or videoTexture (video); drawTile draws this as the base layer of
     * every tile.
     */
    private var currentTexture: GlTexture? = null

    /**
     * Fair lock that guards dirtyRect, bufferSize, sharpRect and the fullTexture bitmap, which are
     * shared between drawTile and PartTileLoader.
     */
    private val lock = ReentrantLock(true)

    /**
     * Tile area most recently requested for a sharp reload, in the same coordinates as the chunk
     * rects passed to drawTile.
     */
    private val dirtyRect = MultiRect.permanent().apply { setEmpty() }
    /**
     * Area covered by the bitmap now held in fullTexture; it is empty when there is no sharp
     * overlay to draw.
     */
    private val sharpRect = MultiRect.permanent().apply { setEmpty() }
    /**
     * Width and height of the target buffer, stored by drawTile so PartTileLoader can choose the
     * sampling ratio.
     */
    private val bufferSize = floatArrayOf(0f, 0f)

    /**
     * Holds the detailed region decoded by PartTileLoader, not the whole image.
     */
    private val fullTexture = GlBitmapTexture().apply { setFilter(GLES20.GL_LINEAR_MIPMAP_LINEAR) }
    /**
     * Holds the whole image, downscaled by FullTileLoader.
     */
    private val partTexture = GlBitmapTexture().apply { setFilter(GLES20.GL_LINEAR_MIPMAP_LINEAR) }
    private val videoTexture = GlVideoTexture().apply { setFilter(GLES20.GL_LINEAR) }

    /**
     * Gates drawTile; set by FullTileLoader or by the video frame callback.
     */
    private val ready = AtomicBoolean()

    @AnyThread
    fun getHeight(): Int = height

    @AnyThread
    fun getWidth(): Int = width

    /**
     * Clears the size so getWidth and getHeight report 0, then releases the GL resources of the
     * sharp texture and the current texture.
     */
    override fun onRelease() {
        width = 0
        height = 0
        fullTexture.releaseGlContext()
        currentTexture?.releaseGlContext()
    }

    /**
     * All video calls below are guarded by API level 16; below that they do nothing or return a
     * fixed value.
     */
    fun isVideoSupported(): Boolean {
        return if (Build.VERSION.SDK_INT < 16) {
            true
        } else {
            videoTexture.let {
                it.isVideoThreadAlive()
            }
        }
    }

    fun hasSource(): Boolean {
        return imageSource != null || videoSource != null
    }

    fun prepareVideo() {
        if (Build.VERSION.SDK_INT >= 16) {
            videoTexture.startDecodingThreads()
        }
    }


    fun startVideo() {
        if (Build.VERSION.SDK_INT >= 16) {
            videoTexture.resumePlayback()
        }
    }

    fun stopVideo() {
        if (Build.VERSION.SDK_INT >= 16) {
            videoTexture.pausePlayback()
        }
    }

    fun releaseVideo() {
        if (Build.VERSION.SDK_INT >= 16) {
            videoTexture.releaseSources()
        }
    }

    fun resetVideo() {
        if (Build.VERSION.SDK_INT >= 16) {
            videoTexture.showFirstFrame()
        }
    }

    fun getVideoPosition(): Long {
        return if (Build.VERSION.SDK_INT < 16) {
            0
        } else {
            videoTexture.getDecoderPosition()
        }
    }

    fun isVideoReady(): Boolean {
        return if (Build.VERSION.SDK_INT < 16) {
            false
        } else {
            videoTexture.isVideoThreadAlive()
        }
    }

    /**
     * Marks sharpRenderer for a rebuild, because its base geometry depends on the rotation.
     */
    fun setRotation(rotation: Int) {
        this.rotation = rotation
        needsRedraw = true
    }

    fun seekVideo(positionUs: Long) {
        if (Build.VERSION.SDK_INT >= 16) {
            videoTexture.seekVideoTo(positionUs)
        }
    }

    fun setVideoRange(start: Long, end: Long) {
        if (Build.VERSION.SDK_INT >= 16) {
            videoTexture.let {
                it.setTargetPosition(start)
                it.prepareSeek(end)
            }
        }
    }

    fun setVideoStart(startUs: Long) {
        if (Build.VERSION.SDK_INT >= 16) {
            videoTexture.setPlaybackPosition(startUs)
        }
    }

    fun setVideoLoop(startUs: Long, resume: Boolean) {
        if (Build.VERSION.SDK_INT >= 16) {
            videoTexture.seekAndResume(startUs, resume)
        }
    }

    /**
     * Under the lock, this stores the source, its rotation and size, and stops any running video
     * decoding before switching to the bitmap path. The full decode is enqueued only after the
     * lock is released, so the loader can take the lock without waiting on this call.
     */
    fun setImageSource(source: ImageSource, isExport: Boolean) {
        lock.withLock {
            this.imageSource = source
            setRotation(source.rotation)
            source.getSize().let {
                width = it.width
                height = it.height
            }
            if (Build.VERSION.SDK_INT >= 16) {
                if (currentTexture is GlVideoTexture) {
                    (currentTexture as GlVideoTexture).stopDecoding()
                }
            }
            currentTexture = partTexture
        }
        fullLoadTask.enqueue()
    }

    /**
     * Below API 16 the source is not stored at all. The frame callback sets ready and posts
     * readyCallback each time a frame arrives.
     */
    fun setVideoSource(source: VideoSource, isExport: Boolean) {
        if (Build.VERSION.SDK_INT < 16) {
            return
        }
        lock.withLock {
            this.videoSource = source
            setRotation(source.rotation)
            source.size.let {
                width = it.width
                height = it.height
            }
            currentTexture = videoTexture
            videoTexture.setFrameCallback {
                ready.set(true)
                callbackRunnable.post()
            }
            videoTexture.setVideoSource(source, !isExport)
        }
    }

    private var needsRedraw = true
    private val renderer = GlRect()

    /**
     * Renders the sharp overlay; its unit-rect geometry is rebuilt only when needsRedraw is set.
     */
    private val sharpRenderer = GlRect()

    private val blender = Blender().apply { ignoreAlpha = false }

    init {
        // This paint is set up but never kept
        Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
        }
    }

    /**
     * Compares the pixels the buffer wants with the pixels currentTexture offers over the tile.
     * Example: source width 4000, texture width 2000, tile width 1000 and buffer width 1000 give
     * 1000 - 2000*(1000/4000) = 500, which is more than 0.5, so the tile is outdated. Video is
     * never outdated.
     */
    fun isTileOutdated(readTileRect: MultiRect, textureWidth: Int, textureHeight: Int): Boolean {
        if (videoSource != null) {
            return false
        }
        currentTexture?.let {
            var mx = min(textureWidth, width) - it.width * (readTileRect.width() / width)
            var my = min(textureHeight, height) - it.height * (readTileRect.height() / height)
            return mx > .5f || my > .5f
        }
        return false
    }

    /**
     * Returns false without drawing until the first content is ready; otherwise it returns true,
     * even when drawing throws.
     */
    fun drawTile(chunkRect: MultiRect, buffer: GlFrameBufferTexture, waitForStabilize: Boolean): Boolean {
        if (!ready.get()) {
            return false
        }
        // Map the tile onto the source texture
        TransformMatrix.obtain().let {
            renderer.draw(
                chunkRect,
                width,
                height,
                -rotation.toFloat()
            )
            it.recycle()
        }

        // A sharp reload is requested only when the chunk is drawn at about 1:1 into the buffer,
        // or when the caller waits for a stable result.
        val sizesAreAlmostEqual = Math.abs(chunkRect.width() - buffer.getWidth()) <= 1
        val isOutdatedSource = isTileOutdated(chunkRect, buffer.getWidth(), buffer.getHeight())
        val shallUpdateTile = isOutdatedSource && (waitForStabilize || sizesAreAlmostEqual)

        if (shallUpdateTile) {
            lock.withLock {
                bufferSize[0] = buffer.getWidth().toFloat()
                bufferSize[1] = buffer.getHeight().toFloat()
                dirtyRect.set(chunkRect)
            }

            // With waitForStabilize the region is decoded synchronously on this thread. Otherwise
            // the lock is only tried, so a busy loader is never waited on, and a reload is
            // enqueued only if sharpRect does not already cover the tile.
            if (waitForStabilize) {
                partLoadTask.run()
            } else if (lock.tryLock()) {
                if (!sharpRect.contains(dirtyRect)) {
                    partLoadTask.enqueue()
                }
                lock.unlock()
            }
        }

        try {
            buffer.bind(true)
            GLES20.glEnable(GLES20.GL_BLEND)
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)


            // Draw the current texture
            currentTexture?.apply {
                blender.textureId = textureId
                renderer.let {
                    it.setProgram(blender)
                    blender.texture = this

                    it.bind()
                    it.unbind()
                }
            }

            // Draw the sharp texture on top
            if (shallUpdateTile && sharpRect.isNotEmpty && RectF.intersects(chunkRect, sharpRect)) {
                // Without waitForStabilize the overlay is skipped whenever the loader holds the
                // lock. With waitForStabilize no lock is taken here, which is why the finally
                // block unlocks only in the other case.
                if (waitForStabilize || lock.tryLock()) {
                    try {
                        blender.textureId = fullTexture.textureId

                        // Rebuilds the overlay's unit-rect geometry with the current rotation once
                        // after each setRotation.
                        if (needsRedraw) {
                            needsRedraw = false
                            sharpRenderer.draw(
                                MultiRect.obtain(0, 1, 1, 0),
                                1,
                                1,
                                -rotation.toFloat()
                            )
                        }

                        // Flips Y about the chunk's centre and places sharpRect within chunkRect.
                        TransformMatrix.obtain().let {
                            it.setScale(1f, -1f, 0f, chunkRect.centerY())
                            sharpRenderer.draw(sharpRect, it, chunkRect)
                        }

                        sharpRenderer.let {
                            it.setProgram(blender)
                            blender.texture = fullTexture

                            it.bind()
                            it.unbind()
                        }
                    } finally {
                        if (!waitForStabilize) {
                            lock.unlock()
                        }
                    }
                }
            }

            // Leaves blending set to ONE, ONE_MINUS_SRC_ALPHA after drawing.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            buffer.unbind()
        }

        return true
    }


    /**
     * Posts readyCallback to the main thread; both loaders and the video frame callback use it.
     */
    val callbackRunnable = object : ThreadUtils.MainThreadRunnable() {
        @MainThread
        public override fun run() {
            readyCallback?.invoke()
        }
    }

    /**
     * Decodes the whole image with each side capped at maxTileSize and falls back to the
     * placeholder drawable if decoding yields null.
     */
    private class FullTileLoader(name: String, id: String, private val texture: GlSourceTileTexture)
        : ThreadUtils.ReplaceThreadRunnable(id) {

        @WorkerThread
        override fun run() {
            texture.run {
                var bitmap = imageSourceNotNull
                        .getBitmap(
                                MathUtils2.min(getWidth(), maxTileSize),
                                MathUtils2.min(getHeight(), maxTileSize), true)
                if (bitmap == null) {
                    bitmap = BitmapUtils.decodeResource(
                            AppContextHolder.getAppContext(), R.drawable.imgly_broken_or_missing_file)
                }
                (currentTexture as? GlBitmapTexture)?.let {
                    // The result is applied only if currentTexture is still a bitmap texture. If a
                    // video source was set meanwhile, the bitmap is dropped and ready is not set.
                    it.bitmap = bitmap
                    ready.set(true)
                    callbackRunnable.post()
                }
            }
        }
    }

    /**
     * Task ids combine the class name, "Part" or "Full" and the identity hash, so each instance
     * gets its own pair of ids.
     */
    val partLoadTask: ThreadUtils.ReplaceThreadRunnable = PartTileLoader(
            GlSourceTileTexture::class.java.name + "Part" + System.identityHashCode(this),
            GlSourceTileTexture::class.java.name + "Part" + System.identityHashCode(this),
            this
    )
    private val fullLoadTask = FullTileLoader(
            GlSourceTileTexture::class.java.name + "Full" + System.identityHashCode(this),
            GlSourceTileTexture::class.java.name + "Full" + System.identityHashCode(this),
            this
    )

    /**
     * Example: a maximum texture size of 4096 gives 2730.
     */
    private val maxTileSize: Int
        get() = (GlTexture.getMaxSize() / 1.5).toInt()

    /**
     * Decodes only the dirty region at a resolution that matches the buffer, then publishes it as
     * the sharp overlay.
     */
    private class PartTileLoader(name: String, id: String, private val texture: GlSourceTileTexture)
        : ThreadUtils.ReplaceThreadRunnable(id) {

        @WorkerThread
        override fun run() {
            // Rects obtained with this mark are recycled together once the work is done.
            val mark = RecyclerMark.acquire()
            texture.lock.withLock {
                val p = texture.imageSourceNotNull
                // Source pixels per buffer pixel, at least 1. Example: a dirty width of 4000 and a
                // buffer width of 1000 give 4, and a dirty width of 800 gives 0, which becomes 1.
                val widthInSamples = MathUtils2.max((texture.dirtyRect.getWidth() / texture.bufferSize[0]).toInt(), 1)
                val dirtyRectRotated = MultiRect.obtainIn(mark, texture.dirtyRect)
                // Clips the request to the source bounds, and the clipped rect is kept in display
                // orientation for sharpRect.
                dirtyRectRotated.clipTo(MultiRect.obtainIn(
                        mark, 0, 0, texture.getWidth(), texture.getHeight()))
                val dirtyRect = MultiRect.obtainIn(mark, dirtyRectRotated)
                // A copy is rotated by the negative rotation so the decode region is in the
                // source's own orientation.
                RectUtils.rotate(
                        dirtyRect,
                        texture.getWidth(),
                        texture.getHeight(),
                        -texture.rotation
                )

                val partialBitmap = p.getBitmap(dirtyRect, widthInSamples)

                // On success, fullTexture takes the bitmap and sharpRect records where it lies. On
                // null, sharpRect is cleared so drawTile draws no overlay.
                if (partialBitmap != null) {
                    val bitmapTexture = texture.fullTexture
                    bitmapTexture.bitmap = partialBitmap
                    texture.sharpRect.set(dirtyRectRotated)
                } else {
                    texture.sharpRect.setEmpty()
                }
            }
            // Runs after the lock is released, so the callback never fires while the shared state
            // is being written.
            mark.recycle()
            texture.callbackRunnable.post()
        }
    }
}
