/*
 * Describes an operation's requested region, transformation, preview flag and scale as a pooled
 * builder that is also the request it builds. Instances come from a shared object pool through
 * obtain, which copies another request, and go back to it through recycle. The own scale and the
 * earlier step's sample multiply into the effective scale, which divides the region down to a
 * pixel size. Each change to the region or sample, and each copy or reset, recomputes
 * inTextureRegion from that size.
 */
package ly.img.android.pesdk.backend.operator.rox.models

import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.ObjectPool
import com.renratro.android.obfuscated.OperationRequest
import com.renratro.android.obfuscated.Poolable
import com.renratro.android.obfuscated.RequestBuilder
import com.renratro.android.obfuscated.TransformMatrix
import kotlin.math.roundToInt

class Request private constructor() : RequestBuilder, OperationRequest {

    public companion object : ObjectPool<Request>(30, { Request() }) {

        public fun obtain(dependOn: OperationRequest): Request {
            val request = acquire()
            request.copyFrom(dependOn)
            return request
        }

    }

    override fun getNextPooled(): Poolable? = nextPooledLink; override fun setNextPooled(next: Poolable?) { nextPooledLink = next }; private var nextPooledLink: Poolable? = null
    private var preStepSourceSample = 1f
    override val region = MultiRect.permanent()
    override val transformation = TransformMatrix.permanent()
    override var isPreviewMode = true
        private set
    private var scale = 1f
    val inTextureRegion = MultiRect.permanent()

    init {
        reset()
    }

    /**
     * Combined scale; for example, scale 2 with a pre-step sample of 2 gives 4, so a 1000-wide
     * region asks for 250 pixels.
     */
    override fun getEffectiveScale() = scale * preStepSourceSample

    /**
     * Rounds half up, so a 1001-wide region at effective scale 2 gives 501.
     */
    override fun getWidth(): Int = (region.width / getEffectiveScale()).roundToInt()

    override fun getHeight(): Int = (region.height / getEffectiveScale()).roundToInt()

    override fun setRegion(rect: MultiRect): RequestBuilder {
        region.set(rect)
        updateInTextureRegion()
        return this
    }

    override fun setPreviewMode(isPreview: Boolean): RequestBuilder {
        isPreviewMode = isPreview
        return this
    }

    fun setTransformation(matrix: TransformMatrix): RequestBuilder = apply {
        transformation.set(matrix)
    }

    override fun setScaleFactor(scale: Float): RequestBuilder = apply {
        this.setScale(scale)
    }

    /**
     * Changing scale leaves inTextureRegion as it is; it is recomputed only by the region, sample,
     * copy and reset paths.
     */
    fun setScale(value: Float) {
        scale = value
    }

    /**
     * Sets the sampling step of an earlier step, e.g. 2 for a source at half resolution.
     */
    fun setPreStepSourceSample(sample: Float): RequestBuilder = apply {
        preStepSourceSample = sample
        updateInTextureRegion()
    }

    /**
     * Returns the builder itself, so setter calls made after build still change the built request.
     */
    override fun build(): OperationRequest = this

    override fun recycle() {
        Companion.release(this)
    }

    override fun reset() {
        // Because init runs reset, a new request starts with preview mode off despite the field's
        // initializer.
        isPreviewMode = false
        setScale(1f)
        preStepSourceSample = 1f
        transformation.reset()
        region.reset()

        updateInTextureRegion()
    }

    // Maps the region into the coordinates of the scaled texture
    private fun updateInTextureRegion() {
        // The ratio of region size to pixel size, which is the effective scale apart from
        // rounding; at scale 4, left 100 maps to 25. For an empty region the ratio is 0/0, so the
        // mapped edges become NaN.
        val scaleWidth = region.width.toFloat() / getWidth().toFloat()
        val scaleHeight = region.height.toFloat() / getHeight().toFloat()

        inTextureRegion.let {
            it.setTop(region.top / scaleHeight)
            it.setLeft(region.left / scaleWidth)
            it.setRight(region.right / scaleWidth)
            it.setBottom(region.bottom / scaleHeight)
        }
    }

    fun copyFrom(request: OperationRequest) {
        region.set(request.region)
        isPreviewMode = request.isPreviewMode
        transformation.set(request.transformation)
        // The source's whole effective scale becomes this request's pre-step sample while the own
        // scale is kept; for example, a source at scale 2 and sample 1 gives a sample of 2 here.
        preStepSourceSample = request.getEffectiveScale()
        updateInTextureRegion()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as Request

        if (region != other.region) return false
        if (isPreviewMode != other.isPreviewMode) return false
        if (transformation != other.transformation) return false
        // Samples count as equal within 0.0001; scale and inTextureRegion are not compared.
        if (Math.abs(preStepSourceSample - other.preStepSourceSample) > 0.0001f) return false

        return true
    }

    override fun hashCode(): Int {
        var result = 31 + preStepSourceSample.hashCode()
        result = 31 * result + region.hashCode()
        result = 31 * result + transformation.hashCode()
        result = 31 * result + isPreviewMode.hashCode()
        return result
    }

    override fun toString(): String {
        return "Request(" +
            "preStepSourceSample=$preStepSourceSample, " +
            "region=$region, " +
            "isPreviewMode=$isPreviewMode, " +
            "inTextureRegion=$inTextureRegion, " +
            "transformation=$transformation, " +
            ")"

    }

}
