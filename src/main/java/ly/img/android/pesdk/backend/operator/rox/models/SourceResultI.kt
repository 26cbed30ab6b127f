/*
 * Lets a pooled result be checked for readiness and read as a GL texture or bitmap, with a type
 * telling which form it holds.
 */
package ly.img.android.pesdk.backend.operator.rox.models

import android.graphics.Bitmap
import com.renratro.android.obfuscated.GlTexture
import com.renratro.android.obfuscated.Poolable

public interface SourceResultI : Poolable {

    public fun isReady(): Boolean
    public fun getTexture(): GlTexture
    public fun getBitmap(): Bitmap

    public enum class Type {
        None, Bitmap, GlTexture
    }
}
