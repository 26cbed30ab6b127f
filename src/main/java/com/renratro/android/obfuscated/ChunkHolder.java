package com.renratro.android.obfuscated;

/**
 * A value made of chunks (for example the strokes of a painting) that can be copied and put back,
 * so the history can revert it without replacing the value object.
 *
 * @param <T> the chunk list
 */
public interface ChunkHolder<T> {

    /**
     * @return a copy of the current chunk list; later changes of the value do not touch it
     */
    T copyChunks();

    /**
     * Replaces the chunks by those of the given list.
     */
    void setChunks(T chunks);
}
