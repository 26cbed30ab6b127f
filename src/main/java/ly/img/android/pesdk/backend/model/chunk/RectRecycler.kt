/*
 * Keeps a pool of reusable android Rect objects, built with a capacity of 80 and a factory that
 * creates new Rects. Each obtain method takes a Rect from the pool and overwrites its bounds. A
 * caller hands the Rect back through recycleRect once it no longer uses it.
 */
package ly.img.android.pesdk.backend.model.chunk

import android.graphics.Rect
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.ObjectPool

object RectRecycler {
    private val recycler: ObjectPool<Rect> = ObjectPool(80, { Rect() })

    @JvmStatic
    fun obtain(left: Int, top: Int, right: Int, bottom: Int): Rect {
        val rect = recycler.acquire()
        rect.set(left, top, right, bottom)
        return rect
    }

    @JvmStatic
    @Synchronized
    fun recycleRect(rect: Rect) {
        recycler.release(rect)
    }

    @JvmStatic
    fun obtainCopy(r: Rect): Rect {
        val rect = recycler.acquire()
        rect.set(r)
        return rect
    }

    @JvmStatic
    fun obtainEmpty(): Rect {
        val rect = recycler.acquire()
        rect.set(0, 0, 0, 0)
        return rect
    }

    @JvmStatic
    @Synchronized
    fun recycle(rect: MultiRect) {
        rect.recycle()
    }
}
