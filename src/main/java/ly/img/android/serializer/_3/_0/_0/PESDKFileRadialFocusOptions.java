/*
 * Holds the options of a radial focus: start and end vectors, a gradient radius and a blur radius,
 * mapped to JSON keys in that order. It is the options type carried by PESDKFileRadialFocus.
 * Setters return this, so a whole options object can be built in one chained expression; null
 * fields are left out on write and unknown keys are ignored on read.
 */
package ly.img.android.serializer._3._0._0;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "start",
    "end",
    "gradientRadius",
    "blurRadius"
})
@JsonIgnoreProperties(ignoreUnknown=true)
public class PESDKFileRadialFocusOptions {

    @JsonProperty(value = "start", required = true)
    public PESDKFileVector start;
    @JsonProperty(value = "end", required = true)
    public PESDKFileVector end;
    @JsonProperty(value = "gradientRadius", required = true)
    public Double gradientRadius;
    @JsonProperty(value = "blurRadius", required = true)
    public Double blurRadius;

    /**
     * 
     * @return
     *     The blurRadius
     */
    @JsonProperty("blurRadius")
    public Double getBlurRadius() {
        return blurRadius;
    }

    /**
     * 
     * @return
     *     The end
     */
    @JsonProperty("end")
    public PESDKFileVector getEnd() {
        return end;
    }

    /**
     * 
     * @return
     *     The gradientRadius
     */
    @JsonProperty("gradientRadius")
    public Double getGradientRadius() {
        return gradientRadius;
    }

    /**
     * 
     * @return
     *     The start
     */
    @JsonProperty("start")
    public PESDKFileVector getStart() {
        return start;
    }

    /**
     * 
     * @param blurRadius
     *     The blurRadius
     */
    @JsonProperty("blurRadius")
    public PESDKFileRadialFocusOptions setBlurRadius(double blurRadius) {
        // The parameter is a primitive double, so unlike setGradientRadius this setter cannot set
        // the blur radius to null; the value is boxed into the Double field.
        this.blurRadius = blurRadius;
        return this;
    }

    /**
     * 
     * @param end
     *     The end
     */
    @JsonProperty("end")
    public PESDKFileRadialFocusOptions setEnd(PESDKFileVector end) {
        // Stores the vector reference as given, so the options share that object with the caller.
        this.end = end;
        return this;
    }

    /**
     * 
     * @param gradientRadius
     *     The gradientRadius
     */
    @JsonProperty("gradientRadius")
    public PESDKFileRadialFocusOptions setGradientRadius(Double gradientRadius) {
        this.gradientRadius = gradientRadius;
        return this;
    }

    /**
     * 
     * @param start
     *     The start
     */
    @JsonProperty("start")
    public PESDKFileRadialFocusOptions setStart(PESDKFileVector start) {
        this.start = start;
        return this;
    }

}
