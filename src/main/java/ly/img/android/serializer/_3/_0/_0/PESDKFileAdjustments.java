/*
 * Holds plain brightness, saturation and contrast values bound to JSON, with unknown keys ignored
 * on input and null members left out on output. The boxed fields record whether a value was ever
 * set, while the getters turn an unset value into 0. Setters return the same instance for
 * chaining.
 */
package ly.img.android.serializer._3._0._0;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"brightness", "saturation", "contrast"})
public class PESDKFileAdjustments {

    @JsonProperty("brightness")
    @JsonPropertyDescription("")
    public Double brightness;
    @JsonProperty("saturation")
    @JsonPropertyDescription("")
    public Double saturation;
    @JsonProperty("contrast")
    @JsonPropertyDescription("")
    public Double contrast;

    @JsonProperty("brightness")
    public double getBrightness() {
        return brightness == null ? 0 : brightness;
    }

    @JsonProperty("contrast")
    public double getContrast() {
        return contrast == null ? 0 : contrast;
    }

    @JsonProperty("saturation")
    public double getSaturation() {
        return saturation == null ? 0 : saturation;
    }

    @JsonProperty("brightness")
    public PESDKFileAdjustments setBrightness(double brightness) {
        this.brightness = brightness;
        return this;
    }

    @JsonProperty("contrast")
    public PESDKFileAdjustments setContrast(double contrast) {
        this.contrast = contrast;
        return this;
    }

    @JsonProperty("saturation")
    public PESDKFileAdjustments setSaturation(double saturation) {
        this.saturation = saturation;
        return this;
    }

}
