package com.renratro.android.obfuscated;

/**
 * A texture that is made of other textures (for example one per level of detail) and binds them
 * itself; it has no GL name of its own.
 */
public abstract class GlVirtualTexture extends GlObject {
}
