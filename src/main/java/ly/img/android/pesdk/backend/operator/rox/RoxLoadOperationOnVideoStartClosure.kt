/*
 * Exposes the sourceTileTexture of one RoxLoadOperation as a mutable property reference. Name,
 * owner and JVM getter signature identify the property, and each get or set reaches the bound
 * operation.
 */
package ly.img.android.pesdk.backend.operator.rox

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

import ly.img.android.opengl.textures.GlSourceTileTexture

class RoxLoadOperationOnVideoStartClosure(roxLoadOperation: RoxLoadOperation) : MutablePropertyReference0(roxLoadOperation) {
    override val name: String
        get() = "sourceTileTexture"

    override fun getOwner(): KDeclarationContainer {
        return RoxLoadOperation::class
    }

    override fun getSignature(): String {
        return "getSourceTileTexture()Lly/img/android/opengl/textures/GlSourceTileTexture;"
    }

    override fun get(): Any {
        return (receiver as RoxLoadOperation).sourceTileTexture
    }

    /**
     * A null or non-texture argument fails the cast and throws before the property is written.
     */
    override fun set(value: Any?) {
        (receiver as RoxLoadOperation).sourceTileTexture = value as GlSourceTileTexture
    }
}
