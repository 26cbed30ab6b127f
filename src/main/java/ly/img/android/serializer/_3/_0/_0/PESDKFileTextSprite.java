package ly.img.android.serializer._3._0._0;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * A PES Text Sprite
 */

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "type",
    "options"
})
@JsonIgnoreProperties(ignoreUnknown = true)

public class PESDKFileTextSprite {

    /**
     * Options of a {@link ly.img.android.serializer._3._0._0.PESDKFileTextSprite.Type#TEXT}
     */
    @JsonProperty(required = true, value = "options")
    public PESDKFileTextSpriteOptions options;
    /**
     * The type of the Sprite
     */
    @JsonProperty(required = true, value = "type")
    public Type type;

    /**
     * Create a Sprite object that includes this object as one of the possible options
     *
     * @return PESDKFileSprite
     */
    public PESDKFileSprite createSprite() {
        // The type field has no default, so it is set here before this object is wrapped as a TEXT
        // sprite.
        PESDKFileSprite ret = new PESDKFileSprite(PESDKFileSprite.ONE_OF.TEXT, setType(Type.TEXT));
        return ret;
    }

    /**
     * Options of a {@link ly.img.android.serializer._3._0._0.PESDKFileTextSprite.Type#TEXT}
     */
    @JsonProperty("options")
    public PESDKFileTextSpriteOptions getOptions() {
        return options;
    }

    /**
     * The type of the Sprite
     */
    @JsonProperty("type")
    public Type getType() {
        return type;
    }

    /**
     * Options of a {@link ly.img.android.serializer._3._0._0.PESDKFileTextSprite.Type#TEXT}
     */
    @JsonProperty("options")
    public PESDKFileTextSprite setOptions(PESDKFileTextSpriteOptions options) {
        this.options = options;
        return this;
    }

    /**
     * The type of the Sprite
     */
    @JsonProperty("type")
    public PESDKFileTextSprite setType(Type type) {
        this.type = type;
        return this;
    }

    /**
     * The type of the Sprite
     */
    public enum Type {

        /**
         * "text" is the string written to and read from the JSON type field; the constant name is
         * never written.
         */
        TEXT("text");

        public final static Map<String, Type> CONSTANTS = new HashMap<String, Type>();

        static {
            // Runs once when the enum loads, after the constant exists, so the lookup map is
            // complete before fromValue is first called.
            for (Type c : values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        public final String value;

        Type(String value) {
            this.value = value;
        }

        /**
         * Used by Jackson when reading. Only the exact string "text" is accepted; anything else,
         * null included, throws IllegalArgumentException.
         */
        @JsonCreator
        public static Type fromValue(String value) {
            Type constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

        @Override
        @JsonValue
        public String toString() {
            return this.value;
        }

    }

}
