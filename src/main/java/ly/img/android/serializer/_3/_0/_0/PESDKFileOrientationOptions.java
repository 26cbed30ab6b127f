/*
 * Holds a rotation and horizontal and vertical flip flags for an orientation edit, and none of the
 * keys is marked required. The getters report false for an unset flip and 0 for an unset rotation,
 * so code reading through them never sees null even when the JSON left a key out.
 */
package ly.img.android.serializer._3._0._0;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "rotation",
        "flipVertically",
        "flipHorizontally"
})
public class PESDKFileOrientationOptions {

    @JsonProperty("flipHorizontally")
    public Boolean flipHorizontally;
    @JsonProperty("flipVertically")
    public Boolean flipVertically;
    @JsonProperty("rotation")
    public Integer rotation;

    @JsonProperty("flipHorizontally")
    public Boolean getFlipHorizontally() {
        return flipHorizontally == null ? false : flipHorizontally;
    }

    @JsonProperty("flipVertically")
    public Boolean getFlipVertically() {
        return flipVertically == null ? false : flipVertically;
    }

    @JsonProperty("rotation")
    public Integer getRotation() {
        // For example, a file without a "rotation" key leaves the field null, and this getter
        // returns 0.
        return rotation == null ? 0 : rotation;
    }

    @JsonProperty("flipHorizontally")
    public PESDKFileOrientationOptions setFlipHorizontally(Boolean flipHorizontally) {
        this.flipHorizontally = flipHorizontally;
        return this;
    }

    @JsonProperty("flipVertically")
    public PESDKFileOrientationOptions setFlipVertically(Boolean flipVertically) {
        this.flipVertically = flipVertically;
        return this;
    }

    // Takes a primitive int that is boxed on assignment, so rotation cannot be reset to null
    // through this setter, whereas the flip setters take Boolean and can.
    @JsonProperty("rotation")
    public PESDKFileOrientationOptions setRotation(int rotation) {
        this.rotation = rotation;
        return this;
    }
}
