/*
 * Exports the crop as a bitmap file in three phases. startExport sizes the result bitmap to the
 * crop and splits it into a grid of tiles; processChunk then fills one tile per iteration step by
 * requesting that area from the chain and copying the read-back pixels in; finishingExport
 * compresses the bitmap to the output path and frees it. Subclasses may change format, and the
 * EXIF copy happens only while it stays JPEG.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.util.Log
import com.renratro.android.obfuscated.ExifProcessor
import com.renratro.android.obfuscated.MultiRect
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.ceil
import kotlin.math.min
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation

/**
 * Saves the export as a JPEG file: the cropped image is requested tile by tile from the export
 * chain, each tile is read back from GL into the result bitmap, and the bitmap is written at the
 * path the save settings resolve, in their quality, with the source photo's EXIF data.
 */
open class RoxSaverJPEG(saveOperation: RoxSaveOperation) : AbstractRoxSaver(saveOperation) {

    protected open val format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG

    private val saveSettings by lazy { stateHandler.getStateModel(SaveSettings::class.java) }
    private val progressState by lazy { stateHandler.getStateModel(ProgressState::class.java) }

    private val exportRect by LazyValue { stateHandler.getStateModel(TransformSettings::class.java).obtainCropRect() }
    private val readBuffer by LazyValue { GlFrameBufferTexture() }

    private var result: Bitmap? = null
    private var columns = 0
    private var rows = 0
    private var finishedTiles = 0

    override fun startExport() {
        // toInt truncates and coerceAtLeast keeps both sides at least 1, since createBitmap
        // rejects zero: a crop 0.6 pixels wide becomes 1 pixel.
        val width = exportRect.width.toInt().coerceAtLeast(1)
        val height = exportRect.height.toInt().coerceAtLeast(1)
        result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Rounding up covers a partial last tile: 2500 by 1500 gives 3 columns and 2 rows, 6
        // tiles.
        columns = ceil(width / TILE_SIZE.toDouble()).toInt()
        rows = ceil(height / TILE_SIZE.toDouble()).toInt()
        finishedTiles = 0
    }

    override fun startChunkBench() {
        progressState.startExport()
    }

    /**
     * One tile a step, row by row; a tile whose source is not ready yet is asked for again in the
     * next step.
     */
    override fun processChunk(iterationStep: Int): ProcessResult {
        val tiles = columns * rows
        if (iterationStep >= tiles) return ProcessResult.DONE
        // Without startExport there is no bitmap, and the export ends at once.
        val result = result ?: return ProcessResult.DONE
        // Steps run row by row: with 3 columns, step 4 is column 1 of row 1, so left and top are
        // both 1024 and the tile is clipped to 2048 by 1500 in a 2500 by 1500 image.
        val left = (iterationStep % columns) * TILE_SIZE
        val top = (iterationStep / columns) * TILE_SIZE
        val tileRect = Rect(left, top, min(left + TILE_SIZE, result.width), min(top + TILE_SIZE, result.height))
        // The tile is shifted by the crop's origin, so the chain is asked for that part of the
        // crop, not of the image's top left corner.
        val area = MultiRect.obtain(
            exportRect.left + tileRect.left,
            exportRect.top + tileRect.top,
            exportRect.left + tileRect.right,
            exportRect.top + tileRect.bottom
        )
        val texture = requestTile(area)
        area.recycle()
        if (texture == null) return ProcessResult.INIT_PHASE

        // A texture that is already a frame buffer is read as it is; any other is first copied
        // into the one shared read buffer.
        val frameBuffer = texture as? GlFrameBufferTexture ?: readBuffer.also { it.copyFrom(texture) }
        val tile = frameBuffer.readBitmap()
        Canvas(result).drawBitmap(tile, null, tileRect, null)
        tile.recycle()
        updatePreviewTexture(texture)
        // Only a drawn tile advances the count that interruptChunkBench reports; a step that
        // returned INIT_PHASE leaves it unchanged.
        finishedTiles = iterationStep + 1
        return ProcessResult.PROCESSING
    }

    override fun interruptChunkBench() {
        progressState.updateProgress(columns * rows, finishedTiles, finishedTiles)
    }

    override fun finishingExport() {
        // Without a bitmap, for example on a second call, nothing is written.
        val result = result ?: return
        val file = File(saveSettings.resolveOutputPath())
        // The file is written and its stream closed before copyExif opens it, so the EXIF data go
        // into the complete file.
        FileOutputStream(file).use { result.compress(format, saveSettings.quality, it) }
        if (format == Bitmap.CompressFormat.JPEG) copyExif(file)
        result.recycle()
        // Clearing the field makes later processChunk and finishingExport calls end at once.
        this.result = null
        exportRect.recycle()
        readBuffer.releaseGlContext()
    }

    /**
     * A source that can not be read for EXIF data leaves the saved file without it.
     */
    private fun copyExif(file: File) {
        // A null source returns before any stream is opened, and a null stream from the resolver
        // skips the copy.
        val source = stateHandler.getStateModel(LoadSettings::class.java).source ?: return
        try {
            stateHandler.context.contentResolver.openInputStream(source)?.use { ExifProcessor().copy(it, file) }
        } catch (e: IOException) {
            Log.w("PESDK", "EXIF data of $source not copied", e)
        }
    }

    companion object {
        /**
         * The side of a tile in pixels, which every GL ES 2 device takes as a texture.
         */
        const val TILE_SIZE = 1024
    }
}
