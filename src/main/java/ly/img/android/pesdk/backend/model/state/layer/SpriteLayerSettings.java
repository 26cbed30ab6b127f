package ly.img.android.pesdk.backend.model.state.layer;

import android.os.Parcel;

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
}
