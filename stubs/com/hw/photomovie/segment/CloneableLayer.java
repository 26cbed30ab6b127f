package com.hw.photomovie.segment;

/**
 * Stand-in for a part of PhotoMovie (com.hw.photomovie), which no registry serves here: a show part
 * that a copied renderer in com.renratro.android.obfuscated copies instead of sharing when the
 * renderer itself is copied.
 *
 * @param <T> The type of the canvas the part is applied to.
 */
public interface CloneableLayer<T> {

    Loader<T> clone();
}
