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
 * <p>A PES Design Sprite of type text design.</p>
 */

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "type",
    "options"
})
@JsonIgnoreProperties(ignoreUnknown = true)

public class PESDKFileTextDesignSprite {

    /**
     * <p>Options of a {@link ly.img.android.serializer._3._0._0.PESDKFileTextDesignSprite.Type#TEXT_DESIGN}</p>
     */
    @JsonProperty(required = true, value = "options")
    public PESDKFileTextDesignSpriteOptions options;
    /**
     * <p>The type of the Sprite</p>
     */
    @JsonProperty(required = true, value = "type")
    public Type type;

    /**
     * Create a Sprite object that includes this object as one of the possible options
     *
     * @return PESDKFileSprite
     */
    public PESDKFileSprite createSprite() {
        // Sets the type on this object before wrapping it, because the type field has no default
        // and would otherwise stay null.
        PESDKFileSprite ret = new PESDKFileSprite(PESDKFileSprite.ONE_OF.TEXT_DESIGN, setType(Type.TEXT_DESIGN));
        return ret;
    }

    /**
     * <p>Options of a {@link ly.img.android.serializer._3._0._0.PESDKFileTextDesignSprite.Type#TEXT_DESIGN}</p>
     */
    @JsonProperty("options")
    public PESDKFileTextDesignSpriteOptions getOptions() {
        return options;
    }

    /**
     * <p>The type of the Sprite</p>
     */
    @JsonProperty("type")
    public Type getType() {
        return type;
    }

    /**
     * <p>Options of a {@link ly.img.android.serializer._3._0._0.PESDKFileTextDesignSprite.Type#TEXT_DESIGN}</p>
     */
    @JsonProperty("options")
    public PESDKFileTextDesignSprite setOptions(PESDKFileTextDesignSpriteOptions options) {
        this.options = options;
        return this;
    }

    /**
     * <p>The type of the Sprite</p>
     */
    @JsonProperty("type")
    public PESDKFileTextDesignSprite setType(Type type) {
        this.type = type;
        return this;
    }

    /**
     * <p>The type of the Sprite</p>
     */
    public enum Type {

        /**
         * This string, not the constant name, is what appears in the JSON type field.
         */
        TEXT_DESIGN("textdesign");

        public final static Map<String, Type> CONSTANTS = new HashMap<String, Type>();

        static {
            // Enum constants are created before this static block runs, so values() already holds
            // every constant when the map is filled.
            for (Type c : values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        public final String value;

        Type(String value) {
            this.value = value;
        }

        /**
         * Jackson calls this when reading. Lookup is exact, so any other string, including other
         * casing or null, throws IllegalArgumentException.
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
