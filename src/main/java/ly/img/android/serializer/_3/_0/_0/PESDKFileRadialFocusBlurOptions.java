/*
 * Carries the geometry of a radial blur: start and end vectors plus gradient and blur radii, read
 * from and written to JSON under the same four keys and order as PESDKFileRadialFocusOptions.
 * Unlike that class, its setters return nothing, so calls cannot be chained. Null fields are
 * skipped on write and unknown keys on read.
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
public class PESDKFileRadialFocusBlurOptions {

    // All four properties are annotated required, yet a new instance starts with every field null
    // until it is set or read from JSON.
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
    public void setBlurRadius(Double blurRadius) {
        // Takes a boxed Double, so passing null clears the radius, which then drops out of the
        // written JSON.
        this.blurRadius = blurRadius;
    }

    /**
     * 
     * @param end
     *     The end
     */
    @JsonProperty("end")
    public void setEnd(PESDKFileVector end) {
        this.end = end;
    }

    /**
     * 
     * @param gradientRadius
     *     The gradientRadius
     */
    @JsonProperty("gradientRadius")
    public void setGradientRadius(Double gradientRadius) {
        this.gradientRadius = gradientRadius;
    }

    /**
     * 
     * @param start
     *     The start
     */
    @JsonProperty("start")
    public void setStart(PESDKFileVector start) {
        this.start = start;
    }

}
