package ly.img.android.pesdk.backend.model.chunk

import android.graphics.Bitmap
import android.graphics.Rect
import com.renratro.android.obfuscated.ObjectPool
import com.renratro.android.obfuscated.Poolable

/**
 * A pooled holder for one Rect or Bitmap, reset so that next points back to itself.
 */
class RecyclerMark : Poolable {
    var value: Any? = null
    override fun getNextPooled(): Poolable? = nextPooledLink; override fun setNextPooled(next: Poolable?) { nextPooledLink = next }; private var nextPooledLink: Poolable? = null
    var next: Poolable = this

    override fun reset()  {
        value = null
        next = this
    }

    /**
     * Rects go back to their pool and bitmaps are recycled; any other value is only dropped. The
     * mark then returns itself to its own pool, so it must not be used after this call.
     */
    override fun recycle()  {
        when (val value = value) {
            is Rect -> RectRecycler.recycleRect(value)
            is Bitmap -> value.recycle()
        }
        value = null
        RecyclerMark.release(this)
    }

    /**
     * Gives back every object chained to the mark (as MultiRect.obtainIn chains them), then the
     * mark itself; none of them may be used after this call.
     */
    fun recycleChain() {
        var pooled = nextPooled
        while (pooled != null) {
            val following = pooled.nextPooled
            pooled.nextPooled = null
            pooled.recycle()
            pooled = following
        }
        nextPooled = null
        recycle()
    }

    /**
     * The pool for marks is created with a size of 10000.
     */
    companion object : ObjectPool<RecyclerMark>(10000, { RecyclerMark() })
}
