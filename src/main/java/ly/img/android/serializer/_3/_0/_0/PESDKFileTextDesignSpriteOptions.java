package ly.img.android.serializer._3._0._0;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Boxed fields that were never set are left out of the written JSON even when marked required. So
 * color, identifier, inverted, position, text and width must all be set before writing.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "text",
    "seed",
    "color",
    "width",
    "padding",
    "position",
    "rotation",
    "inverted",
    "identifier",
    "flipHorizontally",
    "flipVertically"
})
@JsonIgnoreProperties(ignoreUnknown = true)

public class PESDKFileTextDesignSpriteOptions {

    /**
     * <p>The Color of the sprite</p>
     */
    @JsonProperty(required = true, value = "color")
    public PESDKFileSuperColor color;
    // Default false keeps the required flip keys present on a new object. Setting either flag to
    // null drops its key again.
    @JsonProperty(required = true, value = "flipHorizontally")
    public Boolean flipHorizontally = false;
    @JsonProperty(required = true, value = "flipVertically")
    public Boolean flipVertically = false;
    /**
     * <p>The Identifier of the text design</p>
     */
    @JsonProperty(required = true, value = "identifier")
    public String identifier;
    /**
     * <p>inverted changes the direction of the backgroundColor and the glyph color
     * </p>
     */
    @JsonProperty(required = true, value = "inverted")
    public Boolean inverted;
    /**
     * <p>An additional padding of the text design</p>
     */
    @JsonProperty("padding")
    public Double padding;
    /**
     * <p>The position of the box on top of the design</p>
     */
    @JsonProperty(required = true, value = "position")
    public PESDKFileVector position;
    /**
     * <p>The rotation in radian Clockwise</p>
     */
    @JsonProperty("rotation")
    public Double rotation;
    /**
     * <p>The seed used to select specific generation patterns of a pattern (e.g. arrows)</p>
     */
    @JsonProperty(required = true, value = "seed")
    public long seed;
    /**
     * <p>The text that should be written in the text box</p>
     */
    @JsonProperty(required = true, value = "text")
    public String text;
    /**
     * <p>The width of the generated sprite</p>
     */
    @JsonProperty(required = true, value = "width")
    public Double width;

    /**
     * <p>The Color of the sprite</p>
     */
    @JsonProperty("color")
    public PESDKFileSuperColor getColor() {
        return color;
    }

    @JsonProperty("flipHorizontally")
    public Boolean getFlipHorizontally() {
        return flipHorizontally;
    }

    @JsonProperty("flipVertically")
    public Boolean getFlipVertically() {
        return flipVertically;
    }

    /**
     * <p>The Identifier of the text design</p>
     */
    @JsonProperty("identifier")
    public String getIdentifier() {
        return identifier;
    }

    /**
     * <p>inverted changes the direction of the backgroundColor and the glyph color
     * </p>
     */
    @JsonProperty("inverted")
    public Boolean getInverted() {
        // Returns null when inverted was never set, so unboxing the result to boolean throws
        // NullPointerException.
        return inverted;
    }

    /**
     * <p>An additional padding of the text design</p>
     */
    @JsonProperty("padding")
    public Double getPadding() {
        return padding;
    }

    /**
     * <p>The position of the box on top of the design</p>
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
        // Radians clockwise, so about 3.1416 (pi) turns the box half way round.
        return rotation;
    }

    /**
     * <p>The seed used to select specific generation patterns of a pattern (e.g. arrows)</p>
     */
    @JsonProperty("seed")
    public long getSeed() {
        // seed is a primitive long, so it is never null and always written. An unset seed is
        // written as 0.
        return seed;
    }

    /**
     * <p>The text that should be written in the text box</p>
     */
    @JsonProperty("text")
    public String getText() {
        return text;
    }

    /**
     * <p>The width of the generated sprite</p>
     */
    @JsonProperty("width")
    public Double getWidth() {
        // Null until setWidth is called, even though width is required; unboxing it directly
        // throws NullPointerException.
        return width;
    }

    /**
     * <p>The Color of the sprite</p>
     */
    @JsonProperty("color")
    public PESDKFileTextDesignSpriteOptions setColor(PESDKFileSuperColor color) {
        this.color = color;
        return this;
    }

    @JsonProperty("flipHorizontally")
    public PESDKFileTextDesignSpriteOptions setFlipHorizontally(Boolean flipHorizontally) {
        this.flipHorizontally = flipHorizontally;
        return this;
    }

    @JsonProperty("flipVertically")
    public PESDKFileTextDesignSpriteOptions setFlipVertically(Boolean flipVertically) {
        this.flipVertically = flipVertically;
        return this;
    }

    /**
     * <p>The Identifier of the text design</p>
     */
    @JsonProperty("identifier")
    public PESDKFileTextDesignSpriteOptions setIdentifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    /**
     * <p>inverted changes the direction of the backgroundColor and the glyph color
     * </p>
     */
    @JsonProperty("inverted")
    public PESDKFileTextDesignSpriteOptions setInverted(boolean isInverted) {
        // Takes a primitive, so inverted cannot be reset to null through this setter.
        this.inverted = isInverted;
        return this;
    }

    /**
     * <p>An additional padding of the text design</p>
     */
    @JsonProperty("padding")
    public PESDKFileTextDesignSpriteOptions setPadding(double padding) {
        this.padding = padding;
        return this;
    }

    /**
     * <p>The position of the box on top of the design</p>
     */
    @JsonProperty("position")
    public PESDKFileTextDesignSpriteOptions setPosition(PESDKFileVector position) {
        this.position = position;
        return this;
    }

    /**
     * <p>The rotation in radian Clockwise</p>
     */
    @JsonProperty("rotation")
    public PESDKFileTextDesignSpriteOptions setRotation(double rotation) {
        this.rotation = rotation;
        return this;
    }

    /**
     * <p>The seed used to select specific generation patterns of a pattern (e.g. arrows)</p>
     */
    @JsonProperty("seed")
    public PESDKFileTextDesignSpriteOptions setSeed(long seed) {
        this.seed = seed;
        return this;
    }

    /**
     * <p>The text that should be written in the text box</p>
     */
    @JsonProperty("text")
    public PESDKFileTextDesignSpriteOptions setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * <p>The width of the generated sprite</p>
     */
    @JsonProperty("width")
    public PESDKFileTextDesignSpriteOptions setWidth(double width) {
        this.width = width;
        return this;
    }

}
