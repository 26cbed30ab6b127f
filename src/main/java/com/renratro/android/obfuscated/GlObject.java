package com.renratro.android.obfuscated;

/**
 * Something that lives in a GL context (a texture, a program, a buffer). Its GL names are made on
 * the GL thread when it is first used; releaseGlContext frees them again.
 */
public abstract class GlObject {

    /**
     * Frees the GL names of this object. It must run on the GL thread of the context that made
     * them; the object can be used again afterwards and then makes new ones.
     */
    public void releaseGlContext() {
        onRelease();
    }

    protected abstract void onRelease();
}
