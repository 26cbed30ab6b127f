package ly.img.android.serializer._3._0._0;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * <p>The options of a sticker sprite.</p>
 */

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "identifier",
    "dimensions",
    "position",
    "flipVertically",
    "flipHorizontally",
    "tintColor",
    "rotation",
    "alpha",
    "adjustments"
})
@JsonIgnoreProperties(ignoreUnknown = true)

public class PESDKFileStickerSpriteOptions {

    // Fields without a default stay null until set, and the class-level NON_NULL rule then leaves
    // their keys out of the output. That includes required keys such as dimensions, identifier and
    // position, so they must be set before writing.
    @JsonProperty("adjustments")
    public PESDKFileAdjustments adjustments;
    @JsonProperty("alpha")
    public Double alpha;
    @JsonProperty(required = true, value = "dimensions")
    public PESDKFileDimensions dimensions;
    // Defaults to false so that a newly built object still writes both required flip keys. Passing
    // null to a flip setter removes the key from the output again.
    @JsonProperty(required = true, value = "flipHorizontally")
    public Boolean flipHorizontally = false;
    @JsonProperty(required = true, value = "flipVertically")
    public Boolean flipVertically = false;
    /**
     * <p>The identifier used to lookup the sticker</p>
     */
    @JsonProperty(required = true, value = "identifier")
    public String identifier;
    /**
     * <p>The position of the sprite on top of the design</p>
     */
    @JsonProperty(required = true, value = "position")
    public PESDKFileVector position;
    /**
     * <p>The rotation in radian Clockwise</p>
     */
    @JsonProperty("rotation")
    public Double rotation;
    /**
     * <p>The Color to be blended into the sprite</p>
     */
    @JsonProperty("tintColor")
    public PESDKFileSuperColor tintColor;
    /**
     * <p>The Blending mode used to blend the tintColor into the sprite</p>
     */
    @JsonProperty("tintMode")
    public String tintMode;

    /**
     * <p>Additional adjustments to be applied</p>
     */
    @JsonProperty("adjustments")
    public PESDKFileAdjustments getAdjustments() {
        return adjustments;
    }

    /**
     * <p>The alpha value used if the sprite is rendered on a design together all other layers</p>
     */
    @JsonProperty("alpha")
    public Double getAlpha() {
        return alpha;
    }

    /**
     * <p>The content width and content height</p>
     */
    @JsonProperty("dimensions")
    public PESDKFileDimensions getDimensions() {
        return dimensions;
    }

    /**
     * <p>Should the sprite be flipped horizontal</p>
     */
    @JsonProperty("flipHorizontally")
    public Boolean getFlipHorizontally() {
        return flipHorizontally;
    }

    /**
     * <p>Should the sprite be flipped vertical</p>
     */
    @JsonProperty("flipVertically")
    public Boolean getFlipVertically() {
        return flipVertically;
    }

    /**
     * <p>The identifier used to lookup the sticker</p>
     */
    @JsonProperty("identifier")
    public String getIdentifier() {
        return identifier;
    }

    /**
     * <p>The position of the sprite on top of the design</p>
     */
    @JsonProperty("position")
    public PESDKFileVector getPosition() {
        return position;
    }

    /**
     * <p>The rotation in radian Clockwise</p>
     */
    @JsonProperty("rotation")
    public Double getRotation() {
        return rotation;
    }

    /**
     * <p>The Color to be blended into the sprite</p>
     */
    @JsonProperty("tintColor")
    public PESDKFileSuperColor getTintColor() {
        return tintColor;
    }

    /**
     * <p>The Blending mode used to blend the tintColor into the sprite, "none" if unset</p>
     */
    @JsonProperty("tintMode")
    public String getTintMode() {
        // Serialization reads this getter, so an unset tint mode is written as "none" and the key
        // is never dropped by NON_NULL. tintMode is not in the property order list, so it is
        // written after the listed keys.
        if (tintMode == null) {
            return "none";
        }
        return tintMode;
    }

    /**
     * <p>Additional adjustments to be applied</p>
     */
    @JsonProperty("adjustments")
    public PESDKFileStickerSpriteOptions setAdjustments(PESDKFileAdjustments adjustments) {
        this.adjustments = adjustments;
        return this;
    }

    /**
     * <p>The alpha value used if the sprite is rendered on a design together all other layers</p>
     */
    @JsonProperty("alpha")
    public PESDKFileStickerSpriteOptions setAlpha(double alpha) {
        // Takes a primitive, so alpha cannot be cleared back to null through this setter; once set
        // it is always written.
        this.alpha = alpha;
        return this;
    }

    /**
     * <p>The content width and content height</p>
     */
    @JsonProperty("dimensions")
    public PESDKFileStickerSpriteOptions setDimensions(PESDKFileDimensions dimensions) {
        this.dimensions = dimensions;
        return this;
    }

    /**
     * <p>Should the sprite be flipped horizontal</p>
     */
    @JsonProperty("flipHorizontally")
    public PESDKFileStickerSpriteOptions setFlipHorizontally(Boolean flipHorizontally) {
        this.flipHorizontally = flipHorizontally;
        return this;
    }

    /**
     * <p>Should the sprite be flipped vertical</p>
     */
    @JsonProperty("flipVertically")
    public PESDKFileStickerSpriteOptions setFlipVertically(Boolean flipVertically) {
        this.flipVertically = flipVertically;
        return this;
    }

    /**
     * <p>The identifier used to lookup the sticker</p>
     */
    @JsonProperty("identifier")
    public PESDKFileStickerSpriteOptions setIdentifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    /**
     * <p>The position of the sprite on top of the design</p>
     */
    @JsonProperty("position")
    public PESDKFileStickerSpriteOptions setPosition(PESDKFileVector position) {
        this.position = position;
        return this;
    }

    /**
     * <p>The rotation in radian Clockwise</p>
     */
    @JsonProperty("rotation")
    public PESDKFileStickerSpriteOptions setRotation(double rotation) {
        // The value is in radians clockwise, so a quarter turn is about 1.5708 (pi / 2).
        this.rotation = rotation;
        return this;
    }

    /**
     * <p>The Color to be blended into the sprite</p>
     */
    @JsonProperty("tintColor")
    public PESDKFileStickerSpriteOptions setTintColor(PESDKFileSuperColor tintColor) {
        this.tintColor = tintColor;
        return this;
    }

    /**
     * <p>The Blending mode used to blend the tintColor into the sprite</p>
     */
    @JsonProperty("tintMode")
    public PESDKFileStickerSpriteOptions setTintMode(String tintMode) {
        // A null argument is accepted here, and getTintMode then reports "none" again.
        this.tintMode = tintMode;
        return this;
    }
}
