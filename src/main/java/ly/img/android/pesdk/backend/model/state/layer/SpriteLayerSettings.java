package ly.img.android.pesdk.backend.model.state.layer;

import android.os.Parcel;

import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.state.LayerListSettings;

/**
 * Abstract base of the settings of sprite layers.
 */
public abstract class SpriteLayerSettings extends LayerListSettings.LayerSettings {

    public SpriteLayerSettings() {
        super();
    }

    /**
     * The enum class is passed on unchanged to the LayerSettings constructor.
     */
    public SpriteLayerSettings(Class<? extends Enum> clazz) {
        super(clazz);
    }

    public SpriteLayerSettings(Parcel in) {
        super(in);
    }

    /**
     * @return where the layer goes in the layer list when it is added, or null for the top
     */
    @Nullable
    public abstract Integer getLayerPosition();

    public abstract float getLayerScale();

    public abstract SpriteLayerSettings applyHorizontalFlip();

    public abstract SpriteLayerSettings applyVerticalFlip();

    /**
     * @param rotation the rotation of the sprite in degrees
     */
    public abstract SpriteLayerSettings applyRotation(float rotation);

    /**
     * @return whether the licence has the feature of this kind of sprite
     */
    public abstract boolean getHasStickerFeature();
}
