/*
 * Appearance of a brush stroke: an optional identifier, a required color and size, and an optional
 * hardness. Getters return the fields as stored, so hardness and identifier may be null, and so
 * may color and size in an object built by hand. The numeric setters take primitives and return
 * the same instance for chaining.
 */
package ly.img.android.serializer._3._0._0;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"identifier", "color", "size", "hardness"})
public class PESDKFileBrushFace {

    @JsonProperty("identifier")
    public String identifier;
    @JsonProperty(required = true, value = "color")
    public PESDKFileSuperColor color;
    @JsonProperty(required = true, value = "size")
    public Double size;
    // Optional. Unlike the adjustment values there is no 0 fallback, so callers of getHardness
    // must handle null.
    @JsonProperty("hardness")
    public Double hardness;

    @JsonProperty("color")
    public PESDKFileSuperColor getColor() {
        return color;
    }

    @JsonProperty("hardness")
    public Double getHardness() {
        return hardness;
    }

    @JsonProperty("identifier")
    public String getIdentifier() {
        return identifier;
    }

    @JsonProperty("size")
    public Double getSize() {
        return size;
    }

    @JsonProperty("color")
    public PESDKFileBrushFace setColor(PESDKFileSuperColor color) {
        this.color = color;
        return this;
    }

    @JsonProperty("hardness")
    public PESDKFileBrushFace setHardness(double hardness) {
        this.hardness = hardness;
        return this;
    }

    @JsonProperty("identifier")
    public PESDKFileBrushFace setIdentifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    @JsonProperty("size")
    public PESDKFileBrushFace setSize(double size) {
        this.size = size;
        return this;
    }

}
