package com.renratro.android.obfuscated;

/**
 * A texture whose content can be lost or go stale; a layer that finds it invalid draws it again
 * before using it.
 */
public interface ValidTexture {

    /**
     * @return whether the texture holds the content last drawn into it, at its current size
     */
    boolean isValid();
}
