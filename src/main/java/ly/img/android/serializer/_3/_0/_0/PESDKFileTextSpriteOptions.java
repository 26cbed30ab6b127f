package ly.img.android.serializer._3._0._0;

import android.graphics.Paint;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Boxed fields stay null until set and are then left out, including required ones such as
 * fontSize, maxWidth and text. Only the two flip flags have defaults.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "text",
    "fontSize",
    "lineHeight",
    "fontIdentifier",
    "alignment",
    "color",
    "backgroundColor",
    "position",
    "rotation",
    "maxWidth",
    "flipHorizontally",
    "flipVertically"
})
@JsonIgnoreProperties(ignoreUnknown = true)

public class PESDKFileTextSpriteOptions {

    /**
     * The alignment of the text (modes are: left, center, right)
     */
    @JsonProperty("alignment")
    public Alignment alignment;
    /**
     * The backgroundColor of the text
     */
    @JsonProperty("backgroundColor")
    public PESDKFileSuperColor backgroundColor;
    /**
     * The Color of the Text
     */
    @JsonProperty(required = true, value = "color")
    public PESDKFileSuperColor color;
    /**
     * The Identifier of the font
     */
    @JsonProperty(required = true, value = "fontIdentifier")
    public String fontIdentifier;
    // Defaults to false so the required key is written for a new object. flipVertically below
    // follows the same rule.
    @JsonProperty(required = true, value = "flipHorizontally")
    public Boolean flipHorizontally = false;
    /**
     * The height of the Text
     */
    @JsonProperty(required = true, value = "fontSize")
    public Double fontSize;
    /**
     * The line height of the line in Text
     */
    @JsonProperty("lineHeight")
    public Double lineHeight;
    /**
     * The maximum width for the text
     */
    @JsonProperty(required = true, value = "maxWidth")
    public Double maxWidth;
    /**
     * The position of the box on top of the design
     */
    @JsonProperty(required = true, value = "position")
    public PESDKFileVector position;
    @JsonProperty(required = true, value = "flipVertically")
    public Boolean flipVertically = false;

    /**
     * The rotation of the text
     */
    @JsonProperty("rotation")
    public Double rotation;
    /**
     * The text of the sprite
     */
    @JsonProperty(required = true, value = "text")
    public String text;

    /**
     * The alignment of the text (modes are: left, center, right)
     */
    @JsonProperty("alignment")
    public Alignment getAlignment() {
        // Null when the alignment key is absent, so callers need their own fallback before calling
        // getValue.
        return alignment;
    }

    /**
     * The backgroundColor of the text
     */
    @JsonProperty("backgroundColor")
    public PESDKFileSuperColor getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * The Color of the Text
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
     * The Identifier of the font
     */
    @JsonProperty("fontIdentifier")
    public String getFontIdentifier() {
        return fontIdentifier;
    }

    /**
     * The height of the Text
     */
    @JsonProperty("fontSize")
    public Double getFontSize() {
        return fontSize;
    }

    /**
     * The line height of the line in Text
     */
    @JsonProperty("lineHeight")
    public Double getLineHeight() {
        return lineHeight;
    }

    /**
     * The maximum width for the text
     */
    @JsonProperty("maxWidth")
    public Double getMaxWidth() {
        return maxWidth;
    }

    /**
     * The position of the box on top of the design
     */
    @JsonProperty("position")
    public PESDKFileVector getPosition() {
        return position;
    }

    /**
     * The rotation of the text
     */
    @JsonProperty("rotation")
    public Double getRotation() {
        return rotation;
    }

    /**
     * The text of the sprite
     */
    @JsonProperty("text")
    public String getText() {
        return text;
    }

    /**
     * The alignment of the text (modes are: left, center, right)
     */
    @JsonProperty("alignment")
    public PESDKFileTextSpriteOptions setAlignment(Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    /**
     * The backgroundColor of the text
     */
    @JsonProperty("backgroundColor")
    public PESDKFileTextSpriteOptions setBackgroundColor(PESDKFileSuperColor backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    /**
     * The Color of the Text
     */
    @JsonProperty("color")
    public PESDKFileTextSpriteOptions setColor(PESDKFileSuperColor color) {
        this.color = color;
        return this;
    }

    @JsonProperty("flipHorizontally")
    public PESDKFileTextSpriteOptions setFlipHorizontally(Boolean flipHorizontally) {
        this.flipHorizontally = flipHorizontally;
        return this;
    }

    @JsonProperty("flipVertically")
    public PESDKFileTextSpriteOptions setFlipVertically(Boolean flipVertically) {
        this.flipVertically = flipVertically;
        return this;
    }

    /**
     * The Identifier of the font
     */
    @JsonProperty("fontIdentifier")
    public PESDKFileTextSpriteOptions setFontIdentifier(String fontIdentifier) {
        this.fontIdentifier = fontIdentifier;
        return this;
    }

    /**
     * The height of the Text
     */
    @JsonProperty("fontSize")
    public PESDKFileTextSpriteOptions setFontSize(double fontSize) {
        // Primitive parameter, so fontSize, lineHeight and maxWidth cannot be cleared to null
        // through their setters.
        this.fontSize = fontSize;
        return this;
    }

    /**
     * The line height of the line in Text
     */
    @JsonProperty("lineHeight")
    public PESDKFileTextSpriteOptions setLineHeight(double lineHeight) {
        this.lineHeight = lineHeight;
        return this;
    }

    /**
     * The maximum width for the text
     */
    @JsonProperty("maxWidth")
    public PESDKFileTextSpriteOptions setMaxWidth(double maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    /**
     * The position of the box on top of the design
     */
    @JsonProperty("position")
    public PESDKFileTextSpriteOptions setPosition(PESDKFileVector position) {
        this.position = position;
        return this;
    }

    /**
     * The rotation of the text
     */
    @JsonProperty("rotation")
    public PESDKFileTextSpriteOptions setRotation(double rotation) {
        this.rotation = rotation;
        return this;
    }

    /**
     * The text of the sprite
     */
    @JsonProperty("text")
    public PESDKFileTextSpriteOptions setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * The alignment of the text (modes are: left, center, right)
     */
    public enum Alignment {

        /**
         * The lowercase strings are the JSON form; constant names such as LEFT are never written.
         */
        LEFT("left"),
        CENTER("center"),
        RIGHT("right");

        public final static Map<String, Alignment> CONSTANTS = new HashMap<String, Alignment>();

        static {
            // Filled once when the enum class loads, after all three constants exist.
            for (Alignment c : values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        public final String value;

        Alignment(String value) {
            this.value = value;
        }

        @JsonCreator
        public static Alignment fromValue(String value) {
            Alignment constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

        /**
         * Converts an Android Paint.Align into this enum. A null argument throws
         * NullPointerException at the switch.
         */
        public static Alignment fromValue(Paint.Align align) {
            switch (align) {
                case LEFT:
                    return LEFT;
                case RIGHT:
                    return RIGHT;
                case CENTER:
                    return CENTER;
            }
            // Java needs a return after a switch without a default; any value not matched above
            // maps to CENTER.
            return CENTER;
        }

        /**
         * Reverse of fromValue(Paint.Align), so LEFT maps to Paint.Align.LEFT and back. JSON does
         * not use this; it goes through toString.
         */
        public Paint.Align getValue() {
            switch (this) {
                case LEFT:
                    return Paint.Align.LEFT;
                case CENTER:
                    return Paint.Align.CENTER;
                case RIGHT:
                    return Paint.Align.RIGHT;
            }
            // Only reached by a constant without a case above; such a constant would draw centred.
            return Paint.Align.CENTER;
        }

        @Override
        @JsonValue
        public String toString() {
            return this.value;
        }

    }

}
