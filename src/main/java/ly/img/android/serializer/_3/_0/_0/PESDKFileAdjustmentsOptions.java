/*
 * Holds the full set of tone and detail values for an adjustments operation, bound to JSON with
 * unknown keys ignored and null members dropped on output. Each field is a boxed Double, so an
 * absent key stays null, while every getter substitutes 0 for null and so never returns null.
 * Setters take a primitive and return the same instance for chaining. The order annotation names
 * nine of the twelve keys, and Jackson writes whites, blacks and temperature after those nine.
 */
package ly.img.android.serializer._3._0._0;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"brightness", "saturation", "contrast", "exposure", "shadows", "highlights", "clarity", "gamma", "sharpness"})
public class PESDKFileAdjustmentsOptions {

    @JsonProperty("brightness")
    @JsonPropertyDescription("")
    public Double brightness;
    @JsonProperty("saturation")
    @JsonPropertyDescription("")
    public Double saturation;
    @JsonProperty("contrast")
    @JsonPropertyDescription("")
    public Double contrast;
    @JsonProperty("exposure")
    @JsonPropertyDescription("")
    public Double exposure;
    @JsonProperty("shadows")
    @JsonPropertyDescription("")
    public Double shadows;
    @JsonProperty("highlights")
    @JsonPropertyDescription("")
    public Double highlights;
    @JsonProperty("whites")
    @JsonPropertyDescription("")
    public Double whites;
    @JsonProperty("blacks")
    @JsonPropertyDescription("")
    public Double blacks;
    @JsonProperty("clarity")
    @JsonPropertyDescription("")
    public Double clarity;
    @JsonProperty("gamma")
    @JsonPropertyDescription("")
    public Double gamma;
    @JsonProperty("sharpness")
    @JsonPropertyDescription("")
    public Double sharpness;
    @JsonProperty("temperature")
    @JsonPropertyDescription("")
    public Double temperature;

    @JsonProperty("blacks")
    public Double getBlacks() {
        return blacks == null ? 0 : blacks;
    }

    @JsonProperty("brightness")
    public Double getBrightness() {
        return brightness == null ? 0 : brightness;
    }

    @JsonProperty("clarity")
    public Double getClarity() {
        return clarity == null ? 0 : clarity;
    }

    @JsonProperty("contrast")
    public Double getContrast() {
        return contrast == null ? 0 : contrast;
    }

    @JsonProperty("exposure")
    public Double getExposure() {
        return exposure == null ? 0 : exposure;
    }

    @JsonProperty("gamma")
    public Double getGamma() {
        return gamma == null ? 0 : gamma;
    }

    @JsonProperty("highlights")
    public Double getHighlights() {
        return highlights == null ? 0 : highlights;
    }

    @JsonProperty("saturation")
    public Double getSaturation() {
        return saturation == null ? 0 : saturation;
    }

    @JsonProperty("shadows")
    public Double getShadows() {
        return shadows == null ? 0 : shadows;
    }

    @JsonProperty("sharpness")
    public Double getSharpness() {
        return sharpness == null ? 0 : sharpness;
    }

    @JsonProperty("temperature")
    public Double getTemperature() {
        return temperature == null ? 0 : temperature;
    }

    @JsonProperty("whites")
    public Double getWhites() {
        return whites == null ? 0 : whites;
    }

    @JsonProperty("blacks")
    public PESDKFileAdjustmentsOptions setBlacks(double blacks) {
        this.blacks = blacks;
        return this;
    }

    @JsonProperty("brightness")
    public PESDKFileAdjustmentsOptions setBrightness(double brightness) {
        this.brightness = brightness;
        return this;
    }

    @JsonProperty("clarity")
    public PESDKFileAdjustmentsOptions setClarity(double clarity) {
        this.clarity = clarity;
        return this;
    }

    @JsonProperty("contrast")
    public PESDKFileAdjustmentsOptions setContrast(double contrast) {
        this.contrast = contrast;
        return this;
    }

    @JsonProperty("exposure")
    public PESDKFileAdjustmentsOptions setExposure(double exposure) {
        this.exposure = exposure;
        return this;
    }

    @JsonProperty("gamma")
    public PESDKFileAdjustmentsOptions setGamma(double gamma) {
        this.gamma = gamma;
        return this;
    }

    @JsonProperty("highlights")
    public PESDKFileAdjustmentsOptions setHighlights(double highlights) {
        this.highlights = highlights;
        return this;
    }

    @JsonProperty("saturation")
    public PESDKFileAdjustmentsOptions setSaturation(double saturation) {
        this.saturation = saturation;
        return this;
    }

    @JsonProperty("shadows")
    public PESDKFileAdjustmentsOptions setShadows(double shadows) {
        this.shadows = shadows;
        return this;
    }

    @JsonProperty("sharpness")
    public PESDKFileAdjustmentsOptions setSharpness(double sharpness) {
        this.sharpness = sharpness;
        return this;
    }

    @JsonProperty("temperature")
    public PESDKFileAdjustmentsOptions setTemperature(double temperature) {
        this.temperature = temperature;
        return this;
    }

    @JsonProperty("whites")
    public PESDKFileAdjustmentsOptions setWhites(double whites) {
        this.whites = whites;
        return this;
    }

}
