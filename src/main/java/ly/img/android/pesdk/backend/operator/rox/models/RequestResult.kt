/*
 * Holds one operation's output as a GL texture, a bitmap or both, converting lazily from one form
 * to the other and caching the result. Instances come from a shared pool and go back through
 * recycle or finalize. reset recycles the owned bitmap and clears the texture, the type and the
 * ready flag. setTexture marks a result as a texture; in this class a bitmap only arrives through
 * copyFrom or through getBitmap's readback.
 */
package ly.img.android.pesdk.backend.operator.rox.models

import android.graphics.Bitmap
import androidx.annotation.WorkerThread
import com.renratro.android.obfuscated.GlBitmapTexture
import com.renratro.android.obfuscated.GlTexture
import com.renratro.android.obfuscated.ObjectPool
import com.renratro.android.obfuscated.Poolable
import com.renratro.android.obfuscated.ResultBuilder
import ly.img.android.opengl.textures.GlFrameBufferTexture

public class RequestResult : Poolable, ResultBuilder, SourceResultI {

    public companion object : ObjectPool<RequestResult>(30, { RequestResult() })

    override fun getNextPooled(): Poolable? = nextPooledLink; override fun setNextPooled(next: Poolable?) { nextPooledLink = next }; private var nextPooledLink: Poolable? = null

    private var glTexture: GlTexture? = null
    private var bitmap: Bitmap? = null
    private var reusable = true

    private var ready = true

    public var type: SourceResultI.Type = SourceResultI.Type.None
        private set

    public var isReusable: Boolean
        get() = reusable
        set(value) {
            reusable = value
        }

    override fun isReady(): Boolean = ready

    /**
     * Reuses the stored texture. Otherwise it uploads the bitmap into a new GlBitmapTexture and
     * caches it, and it throws when neither form exists.
     */
    public override fun getTexture(): GlTexture =
        glTexture ?: GlBitmapTexture().also {
            it.setBitmap(bitmap
                ?: throw RuntimeException("No result available"))
            glTexture = it
        }

    override fun setReadyFlag(value: Boolean) {
        ready = value
    }

    override fun reset() {
        type = SourceResultI.Type.None
        // Reset recycles the bitmap; copyFrom gives each result its own bitmap instance.
        bitmap?.recycle()
        bitmap = null
        glTexture = null
        setReadyFlag(true)
    }

    fun elseIsEmpty(): Boolean {
        // True while type is None, as it is after reset.
        return type == SourceResultI.Type.None
    }

    fun copyFrom(requestResult: RequestResult) {
        setReadyFlag(requestResult.isReady())
        isReusable = requestResult.isReusable
        type = requestResult.type

        // Shares the texture, but copies the bitmap because reset recycles it.
        glTexture = requestResult.glTexture
        bitmap = requestResult.bitmap?.let { it.copy(it.config ?: Bitmap.Config.ARGB_8888, it.isMutable) }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RequestResult

        if (glTexture != other.glTexture) return false
        if (bitmap != other.bitmap) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        // Only the bitmap is hashed, which stays consistent with equals because equal results have
        // equal bitmaps.
        val result = bitmap?.hashCode() ?: 0
        return 31 * result
    }

    override fun getBitmap(): Bitmap {
        return this.bitmap ?: run {
            val glTex = this.glTexture ?: throw RuntimeException("No result available")
            // A frame buffer texture is read directly, while any other texture is first copied
            // into a new frame buffer of the same size; the read bitmap is cached for later calls.
            val bitmapTexture = glTex as? GlFrameBufferTexture ?: GlFrameBufferTexture(glTex.width, glTex.height).also {
                it.copyFrom(glTex)
            }
            val result = bitmapTexture.readBitmap()
            this.bitmap = result
            result
        }
    }

    override fun setTexture(texture: GlTexture): ResultBuilder {
        this.glTexture = texture
        this.type = SourceResultI.Type.GlTexture
        return this
    }

    /**
     * As a JVM finalizer, this also hands an instance dropped without recycle back to the pool.
     */
    fun finalize() {
        Companion.release(this)
    }

    override fun build(): SourceResultI = this

    @WorkerThread
    override fun recycle() {
        Companion.release(this)
    }

}
