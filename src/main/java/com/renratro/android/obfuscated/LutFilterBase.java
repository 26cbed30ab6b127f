/*
 * A FilterAsset that holds the lookup table image and its layout numbers, fixed at construction
 * and read back through getters.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * A filter given as a lookup table image: the colour cube is cut into square tiles, laid out
 * horizontalTileCount by verticalTileCount in an image of textureSize pixels.
 */
public class LutFilterBase extends FilterAsset implements FilterAsset.AdjustableFilter {

    /**
     * Only the ImageSource is kept here; no image is loaded.
     */
    @NonNull
    public final ImageSource lutImage;
    public final int horizontalTileCount;
    public final int verticalTileCount;
    public final int textureSize;

    /**
     * Nothing is checked: the tile counts and textureSize are kept as given, so they must match
     * the layout of lutImage.
     */
    public LutFilterBase(@NonNull String id, @NonNull ImageSource lutImage, int horizontalTileCount, int verticalTileCount, int textureSize) {
        super(id);
        this.lutImage = lutImage;
        this.horizontalTileCount = horizontalTileCount;
        this.verticalTileCount = verticalTileCount;
        this.textureSize = textureSize;
    }

    @NonNull
    public ImageSource getLutImage() {
        return lutImage;
    }

    public int getHorizontalTileCount() {
        return horizontalTileCount;
    }

    public int getVerticalTileCount() {
        return verticalTileCount;
    }

    public int getTextureSize() {
        return textureSize;
    }
}
