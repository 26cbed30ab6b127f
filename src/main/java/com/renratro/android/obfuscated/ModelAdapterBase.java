/*
 * Stores the model given at construction in a final field that never changes afterwards; no null
 * check is made.
 */
package com.renratro.android.obfuscated;

/**
 * Holds the model an adapter was made for; {@link ConfigWrapper} and {@link ModelAdapter} bind it
 * to their model types.
 *
 * @param <T> the model type
 */
public class ModelAdapterBase<T> {
    public final T model;

    public ModelAdapterBase(T model) {
        this.model = model;
    }
}
