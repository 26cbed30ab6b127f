/*
 * Renders a focus blur in one of four modes, or passes the upstream texture through unchanged when
 * the mode is NO_FOCUS. doOperation first copies the shown image rect into visibleRect.
 * renderMipMapsFromRequest then fills sourceVirtualMipMapTexture level by level from padded,
 * downsampled upstream requests. The mode's apply method draws each active level through its blur
 * program into preStepVirtualMipMapTexture, which takes the source's size and sampling values, and
 * a last pass draws that pre-step texture into frameBufferTexture, which doOperation returns. The
 * apply methods read the sizes and indices renderMipMapsFromRequest stored, and frameBufferTexture
 * is sized there, so that call must come first.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20.GL_LINEAR
import android.opengl.GLES20.GL_LINEAR_MIPMAP_LINEAR
import android.opengl.GLES20.GL_LINEAR_MIPMAP_NEAREST
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import com.renratro.android.obfuscated.GlProgramGaussianBlur
import com.renratro.android.obfuscated.GlProgramLinearBlur
import com.renratro.android.obfuscated.GlProgramMirroredBlur
import com.renratro.android.obfuscated.GlProgramRadialBlur
import com.renratro.android.obfuscated.GlTexture
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.OperationRequest
import com.renratro.android.obfuscated.PropertyDelegates
import com.renratro.android.obfuscated.TransformMatrix
import kotlin.math.ceil
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlVirtualMipMapTexture
import ly.img.android.opengl.textures.GlVirtualMipMapTexture.StepInfo
import ly.img.android.opengl.textures.GlVirtualMipMapTexture.VirtualTextureType.TEXTURE_CHOICE
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.utils.TransformedVector

/**
 * Each render goes through doOperation; the four apply methods share one level-building loop and
 * differ only in the program used and the values set on it before the loop.
 */
class RoxFocusOperation : RoxGlOperation() {

    /**
     * The three state objects are resolved lazily on first read, through the closure objects
     * passed to lazy; showState is the only one that is not private.
     */
    val showState: EditorShowState by lazy(RoxFocusOperationSpecialInlinedStateHandlerResolveClosure(this))
    private val focusSettings: FocusSettings by lazy(RoxFocusOperationSpecialInlinedStateHandlerResolveClosure2(this))
    private val transformSettings: TransformSettings by lazy(RoxFocusOperationSpecialInlinedStateHandlerResolveClosure3(this))

    /**
     * Two x,y pairs in one array: indices 0 and 1 are the first point, 2 and 3 the second.
     * applyLinearBlur and applyMirroredBlur overwrite them, rotate them in place and pass them to
     * their program straight away, so the values never need to outlive one call.
     */
    private val mappedPoints = floatArrayOf(0f, 0f, 0f, 0f)

    /**
     * Read by every blur program's setRegion and by renderMipMapsFromRequest. doOperation sets it
     * before the mip maps are rendered, so the base radius there uses the current image rect.
     */
    private val visibleRect = MultiRect.obtain()

    /**
     * Returned unchanged by getEstimatedMemoryConsumptionFactor.
     */
    private val memoryConsumptionFactor = 2f
    /**
     * Filled by renderMipMapsFromRequest. The blur methods read its sourceWidth, sourceHeight,
     * frameOffset, sampleIndex and activeLevelCount, and draw from it through sourceTextureOf in
     * their per-level passes; it is internal so the companion can return it.
     */
    internal val sourceVirtualMipMapTexture: GlVirtualMipMapTexture by PropertyDelegates.ThreadValue(RoxFocusOperationSourceVirtualMipMapTextureClosure2)
    /**
     * Target of the per-level blur passes. Each apply method copies the source's frameOffset,
     * sampleIndex and size into it before drawing, and it is then the input of the final pass.
     */
    private val preStepVirtualMipMapTexture: GlVirtualMipMapTexture by PropertyDelegates.ThreadValue(RoxFocusOperationPreStepVirtualMipMapTextureClosure2)
    /**
     * Output of every blurred render: renderMipMapsFromRequest sets its size to the source size,
     * and the final pass of each apply method draws into it.
     */
    private val frameBufferTexture: GlFrameBufferTexture by PropertyDelegates.ThreadValue(RoxFocusOperationFrameBufferTextureClosure2)


    /**
     * One program per blur mode; doOperation picks which one runs from FocusSettings.focusMode.
     */
    private val radialBlurProgram: GlProgramRadialBlur by PropertyDelegates.ThreadValue(RoxFocusOperationRadialBlurProgramClosure2)
    private val linearBlurProgram: GlProgramLinearBlur by PropertyDelegates.ThreadValue(RoxFocusOperationLinearBlurProgramClosure2)
    private val mirroredBlurProgram: GlProgramMirroredBlur by PropertyDelegates.ThreadValue(RoxFocusOperationMirroredBlurProgramClosure2)
    private val gaussianBlurProgram: GlProgramGaussianBlur by PropertyDelegates.ThreadValue(RoxFocusOperationGaussianBlurProgramClosure2)

    /**
     * Radial mode: the center comes from params.x and params.y, the program's angle from
     * params.offset and the feather from params.height minus params.offset. The program is
     * configured once, drawn once per active level from sourceVirtualMipMapTexture into the
     * matching preStep frame buffer, then once more from preStep into frameBufferTexture.
     * renderMipMapsFromRequest must have run for this frame first.
     */
    @WorkerThread
    fun applyRadialBlur(
        radius: Float,
        croppedSourceRect: MultiRect,
        params: TransformedVector
    ) {
        //参数处理
        val roundRadius = radius

        val centerX = params.x
        val centerY = params.y
        val angle = params.offset
        // With height 120 and offset 80 the feather is 40; an offset above the height gives a
        // negative feather, which is passed on as it is.
        val feather = params.height - params.offset

        // The level count is read from the source mip map as renderMipMapsFromRequest left it, and
        // it is set before begin().
        radialBlurProgram.setVirtualTexture(TEXTURE_CHOICE, sourceVirtualMipMapTexture.activeLevelCount)
        radialBlurProgram.begin()
        // setRegion receives the requested crop, visibleRect and the source size, so visibleRect
        // must already hold the current image rect.
        radialBlurProgram.setRegion(croppedSourceRect, visibleRect, sourceVirtualMipMapTexture.sourceWidth, sourceVirtualMipMapTexture.sourceHeight)
        radialBlurProgram.setSize(sourceVirtualMipMapTexture.sourceWidth, sourceVirtualMipMapTexture.sourceHeight)
        radialBlurProgram.radius = roundRadius
        radialBlurProgram.angle = angle
        radialBlurProgram.feather = feather
        radialBlurProgram.setCenter(centerX, centerY)

        // Inside this block, unqualified members such as frameOffset, levelCount, pixelOffsets and
        // frameBuffers belong to preStepVirtualMipMapTexture; the source is always named
        // explicitly.
        with(preStepVirtualMipMapTexture) {
            val width: Int = sourceVirtualMipMapTexture.sourceWidth
            val height: Int = sourceVirtualMipMapTexture.sourceHeight
            // The local names are crossed. sampleIndex takes the source's frameOffset, the
            // per-side padding (5 outside preview, 0 in preview), and initSampleIndex takes the
            // source's sampleIndex, the ceil-log2 exponent. The two assignments below store them
            // back under the same fields, so preStep matches the source.
            val sampleIndex = sourceVirtualMipMapTexture.frameOffset
            val initSampleIndex = sourceVirtualMipMapTexture.sampleIndex

            frameOffset = sampleIndex
            this.sampleIndex = initSampleIndex

            val maxTextureSize = GlTexture.getMaxSize()

            // Counts the halvings needed to bring the padded larger side under half the maximum
            // texture size. Example: a 4000x3000 source with padding 5, exponent 3 and max size
            // 4096 gives (5*8 + 4000) / 2048 ≈ 1.97, log2 ≈ 0.98, ceil 1. A 1000-pixel side gives
            // 1040/2048 < 1, which is clamped to 1.0, so log2 is 0.
            val max = ceil(log2(max((sampleIndex * (1 shl initSampleIndex) + max(width, height)) / (maxTextureSize / 2.0), 1.0))).toInt()

            // The example above gives min(8, 2) = 2. The cap of 8 is also the upper bound of the
            // tail loop that fills pixelOffsets.
            levelCount = min(8, max + 1)

            sourceWidth = width
            sourceHeight = height

            // True when the exponent exceeds the active level count; only then does the last
            // active level get the larger padding computed below.
            val isMultiLevel = initSampleIndex > activeLevelCount

            for (level in 0 until activeLevelCount) {
                val levelSample = 1 shl level
                val hasMultiStep = isMultiLevel && level == activeLevelCount - 1
                // `1 shl initSampleIndex - level` parses as 1 shl (initSampleIndex - level),
                // because infix calls bind more loosely than minus. Example: padding 5, exponent
                // 4, two active levels: level 0 keeps 5, and level 1 is the multi step and gets 5
                // * 2^(4-1) = 40.
                val currentSample = if (hasMultiStep) sampleIndex * (1 shl initSampleIndex - level) else sampleIndex

                //这个是图片大小.在logic纹理上绘制进去
                val logicalWidth = width / levelSample
                // Integer division, so an odd width such as 4001 gives 2000 at level 1.
                val logicalHeight = height / levelSample

                //这个是实际的FBO的reslution
                val xRes = max(logicalWidth + (currentSample + currentSample), 1)
                // Each side gets currentSample pixels of padding. Continuing the example, a
                // 4000-wide source at level 1 with padding 40 gives xRes 2000 + 80 = 2080. The max
                // with 1 keeps a level that divides down to zero from getting a zero-sized frame
                // buffer.
                val yRes = max(logicalHeight + (currentSample + currentSample), 1)

                // Four floats per level: padded width, padded height, padding, and twice the
                // padding. For the level-1 example the slot holds 2080, yRes, 40 and 80.
                pixelOffsets[level * 4 + 0] = xRes.toFloat()
                pixelOffsets[level * 4 + 1] = yRes.toFloat()
                pixelOffsets[level * 4 + 2] = currentSample.toFloat()
                pixelOffsets[level * 4 + 3] = currentSample.toFloat() * 2

                // The same element that is resized and bound in the apply block below.
                val activeFrameBuffer = frameBuffers[level] as GlFrameBufferTexture

                // A single level uses GL_LINEAR_MIPMAP_LINEAR, the last level of a multi-level
                // chain uses GL_LINEAR_MIPMAP_NEAREST, and every other level uses plain GL_LINEAR.
                if (activeLevelCount == 1) {
                    activeFrameBuffer.setFilter(GL_LINEAR_MIPMAP_LINEAR)
                } else if (hasMultiStep) {
                    activeFrameBuffer.setFilter(GL_LINEAR_MIPMAP_NEAREST)
                } else {
                    activeFrameBuffer.setFilter(GL_LINEAR)
                }

                (frameBuffers[level] as GlFrameBufferTexture).apply {
                    // Resized before bind, so the draw targets this level's padded size.
                    changeSize(xRes, yRes)
                    try {
                        bind(true)

                        // Absolute offsets are in full-resolution pixels: padding times the
                        // level's scale, 40 * 2 = 80 at level 1 in the example. Relative offsets
                        // are the padding as a fraction of the padded level size, 40 / 2080 ≈
                        // 0.019. Of stepInfo's values, this method reads only the relative ones.
                        val stepInfo = StepInfo.acquire().apply {
                            //这个是绘制到的纹理大小
                            this.xRes = (xRes)
                            this.yRes = (yRes)
                            //这个是绘制到图片上采样范围
                            this.offsetTop = (currentSample * levelSample)
                            this.offsetLeft = (currentSample * levelSample)
                            this.offsetRight = (currentSample * levelSample)
                            this.offsetBottom = (currentSample * levelSample)

                            this.sourceSample = (levelSample.toFloat())
                            this.relativeOffsetTop = (currentSample.toFloat() / yRes)
                            this.relativeOffsetLeft = (currentSample.toFloat() / xRes)
                            this.relativeOffsetRight = (currentSample.toFloat() / xRes)
                            this.relativeOffsetBottom = (currentSample.toFloat() / yRes)
                        }
                        // Passes the padding fractions in the order left, top, right, bottom.
                        radialBlurProgram.setSourceRect(stepInfo.relativeOffsetLeft, stepInfo.relativeOffsetTop,
                                stepInfo.relativeOffsetRight, stepInfo.relativeOffsetBottom)

                        // Each level pass samples the source mip map; the final pass below uses
                        // preStep instead.
                        radialBlurProgram.sourceTexture = sourceTextureOf(this@RoxFocusOperation)
                        radialBlurProgram.setOrigin(.5f, .5f)
                        radialBlurProgram.draw()

                        // Handed back with recycle once the draw has been issued.
                        stepInfo.recycle()
                    } catch (e: Exception) {
                        // A failed level is logged and the loop goes on with the next level;
                        // finally still unbinds the frame buffer so the next bind starts from an
                        // unbound state.
                        e.printStackTrace()
                    } finally {
                        unbind()
                    }
                }
            }

            // Reuse smaller levels
            for (level in activeLevelCount until 8) {
                // Levels from activeLevelCount up to 7 repeat the last rendered level's four
                // floats, so entries 0 through 31 all hold values. Example: with 2 active levels,
                // slots 2 to 7 copy slot 1 (indices 4 to 7).
                val storeIndex = level * 4
                val originIndex = (activeLevelCount - 1) * 4
                pixelOffsets[storeIndex + 0] = pixelOffsets[originIndex + 0]
                pixelOffsets[storeIndex + 1] = pixelOffsets[originIndex + 1]
                pixelOffsets[storeIndex + 2] = pixelOffsets[originIndex + 2]
                pixelOffsets[storeIndex + 3] = pixelOffsets[originIndex + 3]
            }
        }

        // Last step: render the pre-step mip map into the frame buffer
        frameBufferTexture.apply {
            // The final pass writes into frameBufferTexture, whose size renderMipMapsFromRequest
            // set to the source size; it is not resized here.
            try {
                bind(true)

                // Zero fractions on every side, unlike the per-level passes, which pass the
                // padding fractions.
                radialBlurProgram.setSourceRect(0f, 0f, 0f, 0f)

                // The blurred levels in preStep now become the input.
                radialBlurProgram.sourceTexture = preStepVirtualMipMapTexture
                radialBlurProgram.setOrigin(-.5f, .5f)
                radialBlurProgram.draw()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                unbind()
            }
        }
    }

    /**
     * Linear mode builds two points: the center (params.x, params.y) and a point params.height
     * minus params.offset above it. Both are rotated by params.rotation about the center and
     * handed to the program together with the radius. The level loop and final pass then run as in
     * applyRadialBlur, using linearBlurProgram.
     */
    @WorkerThread
    fun applyLinearBlur(
        radius: Float,
        croppedSourceRect: MultiRect,
        params: TransformedVector
    ) {
        //参数处理
        val centerX = params.x
        val centerY = params.y
        val angle = params.rotation
        // This is the band height. Inside the with block below, a new local height (the source
        // height) shadows it.
        val height = params.height - params.offset

        // Example at rotation 0: center (300, 200) and band height 50 give the points (300, 200)
        // and (300, 150).
        mappedPoints[0] = centerX
        mappedPoints[1] = centerY
        mappedPoints[2] = centerX
        mappedPoints[3] = centerY - height

        // setRotate uses the center as its pivot, so the first point stays where it is and only
        // the second one moves.
        TransformMatrix.obtain().apply {
            setRotate(angle, centerX, centerY)
            mapPoints(mappedPoints)
            recycle()
        }

        // Program setup follows applyRadialBlur, except that the two line points take the place of
        // center, angle and feather.
        linearBlurProgram.setVirtualTexture(TEXTURE_CHOICE, sourceVirtualMipMapTexture.activeLevelCount)
        linearBlurProgram.begin()

        linearBlurProgram.setRegion(croppedSourceRect, visibleRect, sourceVirtualMipMapTexture.sourceWidth, sourceVirtualMipMapTexture.sourceHeight)

        linearBlurProgram.setSize(sourceVirtualMipMapTexture.sourceWidth, sourceVirtualMipMapTexture.sourceHeight)

        linearBlurProgram.radius = radius
        linearBlurProgram.setFirstPoint(mappedPoints[0], mappedPoints[1])
        linearBlurProgram.setSecondPoint(mappedPoints[2], mappedPoints[3])

        with(preStepVirtualMipMapTexture) {
            val width: Int = sourceVirtualMipMapTexture.sourceWidth
            val height: Int = sourceVirtualMipMapTexture.sourceHeight
            val sampleIndex = sourceVirtualMipMapTexture.frameOffset
            // The exponent comes from the source's sampleIndex, as in the other blurs.
            val initSampleIndex = sourceVirtualMipMapTexture.sampleIndex

            frameOffset = sampleIndex
            this.sampleIndex = initSampleIndex

            val maxTextureSize = GlTexture.getMaxSize()
            val max = ceil(log2(max((sampleIndex * (1 shl initSampleIndex) + max(width, height)) / (maxTextureSize / 2.0), 1.0))).toInt()
            levelCount = min(8, max + 1)

            sourceWidth = width
            sourceHeight = height

            val isMultiLevel = initSampleIndex > activeLevelCount

            for (level in 0 until activeLevelCount) {
                val levelSample = 1 shl level
                val hasMultiStep = isMultiLevel && level == activeLevelCount - 1
                // Same padding rule as applyRadialBlur: only the last level of a multi-level chain
                // gets padding times 2^(exponent - level).
                val currentSample = if (hasMultiStep) sampleIndex * (1 shl initSampleIndex - level) else sampleIndex

                //这个是图片大小.在logic纹理上绘制进去
                val logicalWidth = width / levelSample
                val logicalHeight = height / levelSample

                //这个是实际的FBO的reslution
                val xRes = max(logicalWidth + (currentSample + currentSample), 1)
                val yRes = max(logicalHeight + (currentSample + currentSample), 1)

                pixelOffsets[level * 4 + 0] = xRes.toFloat()
                pixelOffsets[level * 4 + 1] = yRes.toFloat()
                pixelOffsets[level * 4 + 2] = currentSample.toFloat()
                pixelOffsets[level * 4 + 3] = currentSample.toFloat() * 2

                val activeFrameBuffer = frameBuffers[level] as GlFrameBufferTexture

                if (activeLevelCount == 1) {
                    activeFrameBuffer.setFilter(GL_LINEAR_MIPMAP_LINEAR)
                } else if (hasMultiStep) {
                    activeFrameBuffer.setFilter(GL_LINEAR_MIPMAP_NEAREST)
                } else {
                    activeFrameBuffer.setFilter(GL_LINEAR)
                }

                (frameBuffers[level] as GlFrameBufferTexture).apply {
                    changeSize(xRes, yRes)
                    try {
                        bind(true)

                        val stepInfo = StepInfo.acquire().apply {
                            //这个是绘制到的纹理大小
                            this.xRes = (xRes)
                            this.yRes = (yRes)
                            //这个是绘制到图片上采样范围
                            this.offsetTop = (currentSample * levelSample)
                            this.offsetLeft = (currentSample * levelSample)
                            this.offsetRight = (currentSample * levelSample)
                            this.offsetBottom = (currentSample * levelSample)

                            this.sourceSample = (levelSample.toFloat())
                            this.relativeOffsetTop = (currentSample.toFloat() / yRes)
                            this.relativeOffsetLeft = (currentSample.toFloat() / xRes)
                            this.relativeOffsetRight = (currentSample.toFloat() / xRes)
                            this.relativeOffsetBottom = (currentSample.toFloat() / yRes)
                        }
                        // Only the relative offsets reach the program, as in the radial passes.
                        linearBlurProgram.setSourceRect(stepInfo.relativeOffsetLeft, stepInfo.relativeOffsetTop,
                                stepInfo.relativeOffsetRight, stepInfo.relativeOffsetBottom)

                        linearBlurProgram.setOrigin(.5f, .5f)
                        linearBlurProgram.sourceTexture = sourceTextureOf(this@RoxFocusOperation)
                        linearBlurProgram.draw()

                        stepInfo.recycle()
                    } catch (e: Exception) {
                        // Logged per level; the remaining levels still render.
                        e.printStackTrace()
                    } finally {
                        unbind()
                    }
                }
            }

            // Reuse smaller levels
            for (level in activeLevelCount until 8) {
                // Fills the pixelOffsets slots up to 8 with the last rendered level, as in the
                // other methods.
                val storeIndex = level * 4
                val originIndex = (activeLevelCount - 1) * 4
                pixelOffsets[storeIndex + 0] = pixelOffsets[originIndex + 0]
                pixelOffsets[storeIndex + 1] = pixelOffsets[originIndex + 1]
                pixelOffsets[storeIndex + 2] = pixelOffsets[originIndex + 2]
                pixelOffsets[storeIndex + 3] = pixelOffsets[originIndex + 3]
            }

        }

        // Last step: render the pre-step mip map into the frame buffer
        frameBufferTexture.apply {
            try {
                // Final pass into frameBufferTexture, with preStep as the source and a zero source
                // rect.
                bind(true)

                linearBlurProgram.setSourceRect(0f, 0f, 0f, 0f)

                linearBlurProgram.setOrigin(-.5f, .5f)
                linearBlurProgram.sourceTexture = preStepVirtualMipMapTexture
                linearBlurProgram.draw()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                unbind()
            }
        }
    }

    /**
     * Mirrored mode: the program gets the radius, innerRadius from params.offset, and the feather
     * from params.height minus params.offset. It also gets a horizontal line through the center,
     * spanning 1000 units to each side and rotated by params.rotation about the center. Everything
     * else follows applyRadialBlur, using mirroredBlurProgram.
     */
    @WorkerThread
    fun applyMirroredBlur(
        radius: Float,
        croppedSourceRect: MultiRect,
        params: TransformedVector
    ) {
        //参数处理
        val centerX = params.x
        val centerY = params.y
        val angle = params.rotation
        val offset = params.offset
        val feather = params.height - params.offset

        // Example at rotation 0: center (300, 200) gives (-700, 200) and (1300, 200). Rotation
        // keeps distances to the pivot, so both points stay 1000 units from the center afterwards.
        mappedPoints[0] = centerX - 1000
        mappedPoints[1] = centerY
        mappedPoints[2] = centerX + 1000
        mappedPoints[3] = centerY

        TransformMatrix.obtain().apply {
            setRotate(angle, centerX, centerY)
            mapPoints(mappedPoints)
            recycle()
        }

        mirroredBlurProgram.setVirtualTexture(TEXTURE_CHOICE, sourceVirtualMipMapTexture.activeLevelCount)
        mirroredBlurProgram.begin()

        mirroredBlurProgram.setRegion(croppedSourceRect, visibleRect, sourceVirtualMipMapTexture.sourceWidth, sourceVirtualMipMapTexture.sourceHeight)

        mirroredBlurProgram.setSize(sourceVirtualMipMapTexture.sourceWidth, sourceVirtualMipMapTexture.sourceHeight)

        mirroredBlurProgram.radius = radius
        // innerRadius is the raw offset, while the feather is the span from offset to height:
        // offset 60 and height 100 give 60 and 40.
        mirroredBlurProgram.innerRadius = offset
        mirroredBlurProgram.feather = feather

        mirroredBlurProgram.setFirstPoint(mappedPoints[0], mappedPoints[1])
        mirroredBlurProgram.setSecondPoint(mappedPoints[2], mappedPoints[3])

        with(preStepVirtualMipMapTexture) {
            val width: Int = sourceVirtualMipMapTexture.sourceWidth
            val height: Int = sourceVirtualMipMapTexture.sourceHeight
            val sampleIndex = sourceVirtualMipMapTexture.frameOffset
            val initSampleIndex = sourceVirtualMipMapTexture.sampleIndex

            frameOffset = sampleIndex
            this.sampleIndex = initSampleIndex

            val maxTextureSize = GlTexture.getMaxSize()
            val max = ceil(log2(max((sampleIndex * (1 shl initSampleIndex) + max(width, height)) / (maxTextureSize / 2.0), 1.0))).toInt()
            levelCount = min(8, max + 1)

            sourceWidth = width
            sourceHeight = height

            val isMultiLevel = initSampleIndex > activeLevelCount

            for (level in 0 until activeLevelCount) {
                val levelSample = 1 shl level
                val hasMultiStep = isMultiLevel && level == activeLevelCount - 1
                // Level padding follows the same rule as in the other blur methods.
                val currentSample = if (hasMultiStep) sampleIndex * (1 shl initSampleIndex - level) else sampleIndex

                //这个是图片大小.在logic纹理上绘制进去
                val logicalWidth = width / levelSample
                val logicalHeight = height / levelSample

                //这个是实际的FBO的reslution
                val xRes = max(logicalWidth + (currentSample + currentSample), 1)
                val yRes = max(logicalHeight + (currentSample + currentSample), 1)

                pixelOffsets[level * 4 + 0] = xRes.toFloat()
                pixelOffsets[level * 4 + 1] = yRes.toFloat()
                pixelOffsets[level * 4 + 2] = currentSample.toFloat()
                pixelOffsets[level * 4 + 3] = currentSample.toFloat() * 2

                val activeFrameBuffer = frameBuffers[level] as GlFrameBufferTexture

                if (activeLevelCount == 1) {
                    activeFrameBuffer.setFilter(GL_LINEAR_MIPMAP_LINEAR)
                } else if (hasMultiStep) {
                    activeFrameBuffer.setFilter(GL_LINEAR_MIPMAP_NEAREST)
                } else {
                    activeFrameBuffer.setFilter(GL_LINEAR)
                }

                (frameBuffers[level] as GlFrameBufferTexture).apply {
                    changeSize(xRes, yRes)
                    try {
                        bind(true)

                        val stepInfo = StepInfo.acquire().apply {
                            //这个是绘制到的纹理大小
                            this.xRes = (xRes)
                            this.yRes = (yRes)
                            //这个是绘制到图片上采样范围
                            this.offsetTop = (currentSample * levelSample)
                            this.offsetLeft = (currentSample * levelSample)
                            this.offsetRight = (currentSample * levelSample)
                            this.offsetBottom = (currentSample * levelSample)

                            this.sourceSample = (levelSample.toFloat())
                            this.relativeOffsetTop = (currentSample.toFloat() / yRes)
                            this.relativeOffsetLeft = (currentSample.toFloat() / xRes)
                            this.relativeOffsetRight = (currentSample.toFloat() / xRes)
                            this.relativeOffsetBottom = (currentSample.toFloat() / yRes)
                        }
                        mirroredBlurProgram.setSourceRect(stepInfo.relativeOffsetLeft, stepInfo.relativeOffsetTop,
                                stepInfo.relativeOffsetRight, stepInfo.relativeOffsetBottom)


                        mirroredBlurProgram.setOrigin(.5f, .5f)
                        mirroredBlurProgram.sourceTexture = sourceTextureOf(this@RoxFocusOperation)
                        mirroredBlurProgram.draw()

                        stepInfo.recycle()
                    } catch (e: Exception) {
                        // Logged per level; the loop continues and finally unbinds.
                        e.printStackTrace()
                    } finally {
                        unbind()
                    }
                }
            }

            // Reuse smaller levels
            for (level in activeLevelCount until 8) {
                // Copies the last rendered level into the remaining slots up to 8.
                val storeIndex = level * 4
                val originIndex = (activeLevelCount - 1) * 4
                pixelOffsets[storeIndex + 0] = pixelOffsets[originIndex + 0]
                pixelOffsets[storeIndex + 1] = pixelOffsets[originIndex + 1]
                pixelOffsets[storeIndex + 2] = pixelOffsets[originIndex + 2]
                pixelOffsets[storeIndex + 3] = pixelOffsets[originIndex + 3]
            }
        }

        // Last step: render the pre-step mip map into the frame buffer
        frameBufferTexture.apply {
            try {
                bind(true)

                // Zero source rect for the final pass, as in the other modes.
                mirroredBlurProgram.setSourceRect(0f, 0f, 0f, 0f)

                mirroredBlurProgram.setOrigin(-.5f, .5f)
                mirroredBlurProgram.sourceTexture = preStepVirtualMipMapTexture
                mirroredBlurProgram.draw()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                unbind()
            }
        }
    }

    /**
     * Gaussian mode uses only the radius and the crop. It takes no TransformedVector, so the focus
     * point built in doOperation never reaches it. The level loop and final pass follow
     * applyRadialBlur, using gaussianBlurProgram.
     */
    @WorkerThread
    fun applyGaussianBlur(
        radius: Float,
        croppedSourceRect: MultiRect
    ) {
        gaussianBlurProgram.setVirtualTexture(TEXTURE_CHOICE, sourceVirtualMipMapTexture.activeLevelCount)
        gaussianBlurProgram.begin()

        gaussianBlurProgram.setRegion(croppedSourceRect, visibleRect, sourceVirtualMipMapTexture.sourceWidth, sourceVirtualMipMapTexture.sourceHeight)

        gaussianBlurProgram.setSize(sourceVirtualMipMapTexture.sourceWidth, sourceVirtualMipMapTexture.sourceHeight)

        gaussianBlurProgram.radius = radius

        with(preStepVirtualMipMapTexture) {
            val width: Int = sourceVirtualMipMapTexture.sourceWidth
            val height: Int = sourceVirtualMipMapTexture.sourceHeight
            val sampleIndex = sourceVirtualMipMapTexture.frameOffset
            val initSampleIndex = sourceVirtualMipMapTexture.sampleIndex

            frameOffset = sampleIndex
            this.sampleIndex = initSampleIndex

            val maxTextureSize = GlTexture.getMaxSize()
            val max = ceil(log2(max((sampleIndex * (1 shl initSampleIndex) + max(width, height)) / (maxTextureSize / 2.0), 1.0))).toInt()
            levelCount = min(8, max + 1)

            sourceWidth = width
            sourceHeight = height

            val isMultiLevel = initSampleIndex > activeLevelCount

            for (level in 0 until activeLevelCount) {
                val levelSample = 1 shl level
                val hasMultiStep = isMultiLevel && level == activeLevelCount - 1
                // Same per-level padding rule. In preview mode the source frameOffset is 0, so
                // every level here has zero padding and xRes equals the level's own width.
                val currentSample = if (hasMultiStep) sampleIndex * (1 shl initSampleIndex - level) else sampleIndex

                //这个是图片大小.在logic纹理上绘制进去
                val logicalWidth = width / levelSample
                val logicalHeight = height / levelSample

                //这个是实际的FBO的reslution
                val xRes = max(logicalWidth + (currentSample + currentSample), 1)
                val yRes = max(logicalHeight + (currentSample + currentSample), 1)

                pixelOffsets[level * 4 + 0] = xRes.toFloat()
                pixelOffsets[level * 4 + 1] = yRes.toFloat()
                pixelOffsets[level * 4 + 2] = currentSample.toFloat()
                pixelOffsets[level * 4 + 3] = currentSample.toFloat() * 2

                val activeFrameBuffer = frameBuffers[level] as GlFrameBufferTexture

                if (activeLevelCount == 1) {
                    activeFrameBuffer.setFilter(GL_LINEAR_MIPMAP_LINEAR)
                } else if (hasMultiStep) {
                    activeFrameBuffer.setFilter(GL_LINEAR_MIPMAP_NEAREST)
                } else {
                    activeFrameBuffer.setFilter(GL_LINEAR)
                }

                (frameBuffers[level] as GlFrameBufferTexture).apply {
                    changeSize(xRes, yRes)
                    try {
                        bind(true)

                        val stepInfo = StepInfo.acquire().apply {
                            //这个是绘制到的纹理大小
                            this.xRes = (xRes)
                            this.yRes = (yRes)
                            //这个是绘制到图片上采样范围
                            this.offsetTop = (currentSample * levelSample)
                            this.offsetLeft = (currentSample * levelSample)
                            this.offsetRight = (currentSample * levelSample)
                            this.offsetBottom = (currentSample * levelSample)

                            this.sourceSample = (levelSample.toFloat())
                            this.relativeOffsetTop = (currentSample.toFloat() / yRes)
                            this.relativeOffsetLeft = (currentSample.toFloat() / xRes)
                            this.relativeOffsetRight = (currentSample.toFloat() / xRes)
                            this.relativeOffsetBottom = (currentSample.toFloat() / yRes)
                        }
                        gaussianBlurProgram.setSourceRect(stepInfo.relativeOffsetLeft, stepInfo.relativeOffsetTop,
                                stepInfo.relativeOffsetRight, stepInfo.relativeOffsetBottom)

                        gaussianBlurProgram.setOrigin(.5f, .5f)

                        gaussianBlurProgram.sourceTexture = sourceTextureOf(this@RoxFocusOperation)
                        gaussianBlurProgram.draw()

                        stepInfo.recycle()
                    } catch (e: Exception) {
                        // A failed level is logged; the other levels still render.
                        e.printStackTrace()
                    } finally {
                        unbind()
                    }
                }
            }

            // Reuse smaller levels
            for (level in activeLevelCount until 8) {
                // Copies the last rendered level into the remaining slots up to 8.
                val storeIndex = level * 4
                val originIndex = (activeLevelCount - 1) * 4
                pixelOffsets[storeIndex + 0] = pixelOffsets[originIndex + 0]
                pixelOffsets[storeIndex + 1] = pixelOffsets[originIndex + 1]
                pixelOffsets[storeIndex + 2] = pixelOffsets[originIndex + 2]
                pixelOffsets[storeIndex + 3] = pixelOffsets[originIndex + 3]
            }

        }

        // Last step: render the pre-step mip map into the frame buffer
        frameBufferTexture.apply {
            try {
                bind(true)

                // The final pass takes no padding fractions.
                gaussianBlurProgram.setSourceRect(0f, 0f, 0f, 0f)

                gaussianBlurProgram.sourceTexture = preStepVirtualMipMapTexture
                gaussianBlurProgram.setOrigin(-.5f, .5f)
                gaussianBlurProgram.draw()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                unbind()
            }
        }
    }

    /**
     * Builds sourceVirtualMipMapTexture from the upstream source. For each active level it asks
     * the upstream chain for the crop region widened by that level's padding, at that level's
     * sample, draws the result into the level's frame buffer and stores the level's sizes in
     * pixelOffsets. Afterwards it sizes frameBufferTexture to the output size and returns the same
     * source texture, whose return value doOperation ignores.
     */
    fun renderMipMapsFromRequest(request: OperationRequest): GlVirtualMipMapTexture {
        // One copy of the request serves every level's upstream call, with its region and pre-step
        // sample changed each time; it is recycled after the loop.
        val newRequest = Request.obtain(request)
        // Example: a visibleRect of 1080 x 1920 at effective scale 1 gives 1080 / 1 / 20 = 54, and
        // the division by 5 below makes it 10.8.
        var baseRadius = min(visibleRect.width, visibleRect.height) / request.getEffectiveScale() / 20

        val initSampleIndex = 5
        val initMagnitude = 5
        baseRadius /= initMagnitude

        // ceil(log2(10.8)) = 4 for the example. A baseRadius of 1 gives 0, and smaller values give
        // negative results.
        val sampleIndex = ceil(log2(baseRadius.toDouble())).toFloat().toInt()
        sourceVirtualMipMapTexture.apply {
            zoomFactor = 1f
            alpha = 1f

            val width: Int = request.getWidth()
            val height: Int = request.getHeight()
            val cropRect = request.region

            // Preview mode fixes the exponent at 1 and the padding at 0, so preview levels carry
            // no padding. These locals shadow the outer sampleIndex and initSampleIndex.
            val sampleIndex = if (request.isPreviewMode) 1 else sampleIndex
            val initSampleIndex = if (request.isPreviewMode) 0 else initSampleIndex

            // Stored crosswise: frameOffset holds the padding (5 or 0) and sampleIndex holds the
            // exponent. The blur methods read them back with the same crossing.
            frameOffset = initSampleIndex
            this.sampleIndex = sampleIndex

            val maxTextureSize = GlTexture.getMaxSize()
            // Same level-count rule as in the blur methods, with padding and exponent in their own
            // roles here. Padding 5, exponent 4 and a 4000-pixel side give (5*16 + 4000) / 2048 ≈
            // 1.99, so 2 levels with a 4096 maximum.
            val max = ceil(log2(max((initSampleIndex * (1 shl sampleIndex) + max(width, height)) / (maxTextureSize / 2.0), 1.0))).toInt()
            levelCount = min(8, max + 1)

            this.sourceWidth = width
            this.sourceHeight = height

            val isMultiLevel = sampleIndex > activeLevelCount

            // zoomFactor and alpha, first reset to 1, now hold the crop-to-output ratio on each
            // axis; they turn the pixel padding into region units below. Example: a crop 2000 wide
            // rendered at width 1000 gives a zoomFactor of 2.
            zoomFactor = cropRect.width() / width
            alpha = cropRect.height() / height

            for (level in 0 until activeLevelCount) {
                val levelSample = 1 shl level
                val hasMultiStep = isMultiLevel && level == activeLevelCount - 1
                // The padding is the base padding on every level, or padding * 2^(exponent -
                // level) on the last level of a multi-level chain; with padding 0 in preview, both
                // are 0.
                val currentSample = if (hasMultiStep) initSampleIndex * (1 shl sampleIndex - level) else initSampleIndex

                //这个是图片大小.在logic纹理上绘制进去
                val logicalWidth = width / levelSample
                val logicalHeight = height / levelSample

                //这个是实际的FBO的reslution
                val xRes = max(logicalWidth + (currentSample + currentSample), 1)
                // Padded frame buffer size, at least 1 pixel on each axis.
                val yRes = max(logicalHeight + (currentSample + currentSample), 1)

                pixelOffsets[level * 4 + 0] = xRes.toFloat()
                pixelOffsets[level * 4 + 1] = yRes.toFloat()
                pixelOffsets[level * 4 + 2] = currentSample.toFloat()
                pixelOffsets[level * 4 + 3] = currentSample.toFloat() * 2

                val activeFrameBuffer = frameBuffers[level] as GlFrameBufferTexture

                if (activeLevelCount == 1) {
                    activeFrameBuffer.setFilter(GL_LINEAR_MIPMAP_LINEAR)
                } else if (hasMultiStep) {
                    activeFrameBuffer.setFilter(GL_LINEAR_MIPMAP_NEAREST)
                } else {
                    activeFrameBuffer.setFilter(GL_LINEAR)
                }

                (frameBuffers[level] as GlFrameBufferTexture).apply {
                    changeSize(xRes, yRes)
                    try {
                        bind(true)

                        // Here only region, the absolute offsets and sourceSample are read from
                        // stepInfo.
                        val stepInfo = StepInfo.acquire().apply {
                            //这个是绘制到的纹理大小
                            this.xRes = (xRes)
                            this.yRes = (yRes)
                            //这个是绘制到图片上采样范围
                            this.offsetTop = (currentSample * levelSample)
                            this.offsetLeft = (currentSample * levelSample)
                            this.offsetRight = (currentSample * levelSample)
                            this.offsetBottom = (currentSample * levelSample)

                            this.sourceSample = (levelSample.toFloat())
                            this.relativeOffsetTop = (currentSample.toFloat() / yRes)
                            this.relativeOffsetLeft = (currentSample.toFloat() / xRes)
                            this.relativeOffsetRight = (currentSample.toFloat() / xRes)
                            this.relativeOffsetBottom = (currentSample.toFloat() / yRes)
                        }

                        // Widens the crop on each side by the padding scaled to region units.
                        // Example: crop left 100, offsetLeft 80 at level 1 and zoomFactor 2 give a
                        // left edge of 100 - 160 = -60.
                        if (cropRect != null) {
                            val stepRegion = stepInfo.region
                            stepRegion.set(cropRect)
                            stepRegion.set(
                                    stepRegion.left - stepInfo.offsetLeft * zoomFactor,
                                    stepRegion.top - stepInfo.offsetTop * alpha,
                                    stepRegion.right + stepInfo.offsetRight * zoomFactor,
                                    stepRegion.bottom + stepInfo.offsetBottom * alpha)
                        }

                        // The widened region goes into the shared request copy before the upstream
                        // call.
                        newRequest.setRegion(stepInfo.region)

                        // Asks the upstream chain for that region at this level's sample: 1, 2, 4
                        // and so on for levels 0, 1, 2.
                        val renderedTexture = requestSourceAsTexture(
                                newRequest.setPreStepSourceSample(stepInfo.sourceSample)
                        )

                        // Draws the upstream texture into the level frame buffer bound above,
                        // between enable and disable of the shader, with virtualState as the
                        // holder.
                        shader.apply {
                            val holder = virtualState
                            enable(holder)
                            holder.setInputTexture(renderedTexture)

                            draw()
                            disable()
                        }
                        stepInfo.recycle()
                    } catch (e: Exception) {
                        // A failed level is logged; the loop goes on, and finally unbinds.
                        e.printStackTrace()
                    } finally {
                        unbind()
                    }
                }
            }

            // Reuse smaller levels
            for (level in activeLevelCount until 8) {
                // Copies the last rendered level into the remaining slots up to 8.
                val storeIndex = level * 4
                val originIndex = (activeLevelCount - 1) * 4
                pixelOffsets[storeIndex + 0] = pixelOffsets[originIndex + 0]
                pixelOffsets[storeIndex + 1] = pixelOffsets[originIndex + 1]
                pixelOffsets[storeIndex + 2] = pixelOffsets[originIndex + 2]
                pixelOffsets[storeIndex + 3] = pixelOffsets[originIndex + 3]
            }
        }
        // Recycled only after every level has used it.
        newRequest.recycle()

        // The output of the blur methods' final pass takes the source size, not a padded size.
        frameBufferTexture.changeSize(
                sourceVirtualMipMapTexture.sourceWidth,
                sourceVirtualMipMapTexture.sourceHeight)

        // Returns the same object that the blur methods read directly.
        return sourceVirtualMipMapTexture
    }

    /**
     * Entry point for each render. It returns the upstream texture unchanged for NO_FOCUS;
     * otherwise it returns frameBufferTexture after the mip maps and the mode's blur have been
     * drawn.
     */
    override fun doOperation(requested: OperationRequest): GlTexture {

        val focusMode = focusSettings.focusMode

        // Obviously - with NO_FOCUS we don't need to render mipmaps
        if (focusMode == FocusSettings.MODE.NO_FOCUS) {
            // Works on a copy of the request and recycles it once the upstream texture is in hand;
            // no mip map or program state is touched on this path.
            return Request.obtain(requested).run {
                val t = requestSourceAsTexture(this)
                recycle()
                return@run t
            }
        }

        // Set before the mip maps are rendered, so the base radius, the blur programs and
        // dstTransform use the current image rect.
        visibleRect.set(showState.imageRect)

        // Fills sourceVirtualMipMapTexture and sizes frameBufferTexture; the apply methods below
        // depend on both.
        renderMipMapsFromRequest(requested)

        // Takes the current transformation at the visibleRect size, then the focus point, radii
        // and angle. The blur methods read x, y, offset, height and rotation from it, and it is
        // built for every mode.
        val dstTransform = TransformedVector.obtain().apply {
            val transformation = transformSettings.obtainTransformation()
            setTransformation(transformation, visibleRect.width().toInt(), visibleRect.height().toInt())
            // The transformation is recycled as soon as setTransformation has used it.
            transformation.recycle()

            //追加焦点图
            setFocus(focusSettings.focusX, focusSettings.focusY, focusSettings.clampedInnerRadius, focusSettings.clampedOuterRadius, focusSettings.focusAngle)
        }
        // Example: a 1080 x 1920 rect gives 54, and intensity 0.5 gives a radius of 54 * 0.5 + 1 =
        // 28; intensity 0 still gives 1.
        val blurRadius = min(visibleRect.width(), visibleRect.height()) / 20f
        val radius = blurRadius * focusSettings.intensity + 1

        //判断模式
        when (focusMode) {
            FocusSettings.MODE.GAUSSIAN -> {
                applyGaussianBlur(
                        radius,
                        requested.region
                )
            }

            //径向模式
            FocusSettings.MODE.RADIAL -> {
                applyRadialBlur(
                        radius,
                        requested.region,
                        dstTransform
                )
            }

            //线性模式
            FocusSettings.MODE.LINEAR -> {
                applyLinearBlur(
                        radius,
                        requested.region,
                        dstTransform
                )
            }

            //镜像模式
            FocusSettings.MODE.MIRRORED -> {
                applyMirroredBlur(
                        radius,
                        requested.region,
                        dstTransform
                )
            }

            // Not reachable, because NO_FOCUS already returned at the top of this method.
            FocusSettings.MODE.NO_FOCUS -> throw IllegalStateException()
        }

        // Recycled after the blur method has read it, in every mode.
        dstTransform.recycle()

        // The same frame buffer object is returned on every blurred render.
        return frameBufferTexture
    }

    /**
     * Only forwards to the base class, and is marked as callable from any thread.
     */
    @AnyThread
    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    /**
     * Returns the fixed factor of 2.
     */
    override fun getEstimatedMemoryConsumptionFactor(): Float = memoryConsumptionFactor

    /**
     * Holds only sourceTextureOf, which the per-level passes call with this operation.
     */
    companion object {
        /**
         * Returns the source mip map texture of the given [operation].
         */
        @JvmStatic
        fun sourceTextureOf(operation: RoxFocusOperation): GlVirtualMipMapTexture {
            return operation.sourceVirtualMipMapTexture
        }
    }
}
