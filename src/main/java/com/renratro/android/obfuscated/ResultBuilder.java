/*
 * setTexture chains into build() to produce the SourceResultI; setReadyFlag returns nothing, so it
 * is called as a separate statement.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.operator.rox.models.SourceResultI;

/**
 * Builds the result an operation of the render pipeline answers with.
 */
public interface ResultBuilder {

    /**
     * @param ready false when the result is not final yet (a source was still loading)
     */
    void setReadyFlag(boolean ready);

    @NonNull
    ResultBuilder setTexture(@NonNull GlTexture texture);

    @NonNull
    SourceResultI build();
}
