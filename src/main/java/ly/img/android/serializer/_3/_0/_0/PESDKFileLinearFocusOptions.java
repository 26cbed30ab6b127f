/*
 * Carries the parameters of a linear focus: a start and an end point as PESDKFileVector values and
 * a blur radius, all marked required. Jackson writes them in the order start, end, blurRadius,
 * leaves out nulls and ignores unknown keys. Each setter returns this, so the three can be set in
 * one chain.
 */
package ly.img.android.serializer._3._0._0;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "start",
        "end",
        "blurRadius"
})
public class PESDKFileLinearFocusOptions {

    @JsonProperty(value = "blurRadius", required = true)
    public Double blurRadius;
    @JsonProperty(value = "end", required = true)
    public PESDKFileVector end;
    @JsonProperty(value = "start", required = true)
    public PESDKFileVector start;

    @JsonProperty("blurRadius")
    public Double getBlurRadius() {
        return blurRadius;
    }

    @JsonProperty("end")
    public PESDKFileVector getEnd() {
        return end;
    }

    @JsonProperty("start")
    public PESDKFileVector getStart() {
        return start;
    }

    // Takes a boxed Double, so null can be stored here, and the key is then dropped from the JSON
    // output.
    @JsonProperty("blurRadius")
    public PESDKFileLinearFocusOptions setBlurRadius(Double blurRadius) {
        this.blurRadius = blurRadius;
        return this;
    }

    @JsonProperty("end")
    public PESDKFileLinearFocusOptions setEnd(PESDKFileVector end) {
        this.end = end;
        return this;
    }

    @JsonProperty("start")
    public PESDKFileLinearFocusOptions setStart(PESDKFileVector start) {
        this.start = start;
        return this;
    }

}
