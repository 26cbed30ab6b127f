package ly.img.android.serializer._3._0._0;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * <p>A color stored in linear representation and optionally in sRGB representation.</p>
 */

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "rgba",
    "srgba"
})
@JsonIgnoreProperties(ignoreUnknown = true)

public class PESDKFileSuperColor {

    /**
     * <p>A {@link ly.img.android.serializer._3._0._0.PESDKFileColor} in linear representation</p>
     */
    @JsonProperty(required = true, value = "rgba")
    public PESDKFileColor rgba = new PESDKFileColor();
    /**
     * <p>A {@link ly.img.android.serializer._3._0._0.PESDKFileColor} in sRGB representation</p>
     */
    @JsonProperty("srgba")
    public PESDKFileColor srgba = null;

    /**
     * <p>A {@link ly.img.android.serializer._3._0._0.PESDKFileColor} in linear representation</p>
     */
    @JsonProperty("rgba")
    public PESDKFileColor getRgba() {
        // Starts as an empty PESDKFileColor rather than null, so the required rgba key is present
        // even before setRgba is called.
        return rgba;
    }

    /**
     * <p>A {@link ly.img.android.serializer._3._0._0.PESDKFileColor} in sRGB representation</p>
     */
    @JsonProperty("srgba")
    public PESDKFileColor getSrgba() {
        // Null until setSrgba is called; while null it is left out of the output.
        return srgba;
    }

    /**
     * <p>A {@link ly.img.android.serializer._3._0._0.PESDKFileColor} in linear representation</p>
     */
    @JsonProperty("rgba")
    public PESDKFileSuperColor setRgba(List<Double> rgba) {
        // An argument that is already a PESDKFileColor is stored as the same reference. Any other
        // list, including null, is passed to the PESDKFileColor constructor.
        this.rgba = rgba instanceof PESDKFileColor ? (PESDKFileColor) rgba : new PESDKFileColor(rgba);
        return this;
    }

    /**
     * <p>A {@link ly.img.android.serializer._3._0._0.PESDKFileColor} in sRGB representation</p>
     */
    @JsonProperty("srgba")
    public PESDKFileSuperColor setSrgba(List<Double> srgba) {
        this.srgba = srgba instanceof PESDKFileColor ? (PESDKFileColor) srgba : new PESDKFileColor(srgba);
        return this;
    }
}
