/*
 * Carries the parameters of a mirrored focus: start and end points as PESDKFileVector values, plus
 * blurRadius, size and gradientSize as doubles, all marked required. Jackson writes them in the
 * order start, end, blurRadius, size, gradientSize, omits nulls and skips unknown keys. Every
 * setter returns this for chaining.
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
        "blurRadius",
        "size",
        "gradientSize"
})
public class PESDKFileMirroredFocusOptions {

    @JsonProperty(value = "blurRadius", required = true)
    public Double blurRadius;
    @JsonProperty(value = "end", required = true)
    public PESDKFileVector end;
    @JsonProperty(value = "gradientSize", required = true)
    public Double gradientSize;
    @JsonProperty(value = "size", required = true)
    public Double size;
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

    @JsonProperty("gradientSize")
    public Double getGradientSize() {
        return gradientSize;
    }

    @JsonProperty("size")
    public Double getSize() {
        return size;
    }

    @JsonProperty("start")
    public PESDKFileVector getStart() {
        return start;
    }

    // Accepts a primitive float and widens it to double, so null cannot be passed here and the
    // stored value has float precision. For example, 0.1f becomes 0.10000000149011612, while 2.5f
    // stays exactly 2.5.
    @JsonProperty("blurRadius")
    public PESDKFileMirroredFocusOptions setBlurRadius(float blurRadius) {
        this.blurRadius = (double) blurRadius;
        return this;
    }

    @JsonProperty("end")
    public PESDKFileMirroredFocusOptions setEnd(PESDKFileVector end) {
        this.end = end;
        return this;
    }

    // Unlike setBlurRadius, this setter and setSize take a boxed Double, so they keep full double
    // precision and also accept null, which drops the key from the output.
    @JsonProperty("gradientSize")
    public PESDKFileMirroredFocusOptions setGradientSize(Double gradientSize) {
        this.gradientSize = gradientSize;
        return this;
    }

    @JsonProperty("size")
    public PESDKFileMirroredFocusOptions setSize(Double size) {
        this.size = size;
        return this;
    }

    @JsonProperty("start")
    public PESDKFileMirroredFocusOptions setStart(PESDKFileVector start) {
        this.start = start;
        return this;
    }

}
