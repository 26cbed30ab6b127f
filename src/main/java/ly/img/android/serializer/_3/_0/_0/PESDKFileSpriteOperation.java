/*
 * Models a sprite operation as a type tag that can only be "sprite" plus a PESDKFileSpriteOptions
 * holding the sprite list, mapped to JSON as type then options. createOperation sets the tag and
 * wraps this same object in a PESDKFileOperation tagged SPRITE_OPERATION. Null fields are omitted
 * on write and unknown keys are ignored on read.
 */
package ly.img.android.serializer._3._0._0;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "type",
    "options"
})
@JsonIgnoreProperties(ignoreUnknown=true)
public class PESDKFileSpriteOperation {

    @JsonProperty(value = "type", required = true)
    public PESDKFileSpriteOperation.Type type;
    @JsonProperty(value = "options", required = true)
    public PESDKFileSpriteOptions options;

    // Because setType returns this, the PESDKFileOperation holds this very instance with its type
    // now SPRITE; calling this also changes this object, even when the caller only wanted the
    // wrapper.
    public PESDKFileOperation createOperation() {
        return new PESDKFileOperation(PESDKFileOperation.ONE_OF.SPRITE_OPERATION, setType((PESDKFileSpriteOperation.Type.SPRITE)));
    }

    /**
     * 
     * @return
     *     The options
     */
    @JsonProperty("options")
    public PESDKFileSpriteOptions getOptions() {
        return options;
    }

    /**
     * 
     * @return
     *     The type
     */
    @JsonProperty("type")
    public PESDKFileSpriteOperation.Type getType() {
        return type;
    }

    /**
     * 
     * @param options
     *     The options
     */
    @JsonProperty("options")
    public PESDKFileSpriteOperation setOptions(PESDKFileSpriteOptions options) {
        this.options = options;
        return this;
    }

    /**
     * 
     * @param type
     *     The type
     */
    @JsonProperty("type")
    public PESDKFileSpriteOperation setType(PESDKFileSpriteOperation.Type type) {
        this.type = type;
        return this;
    }



    public enum Type {

        SPRITE("sprite");
        public final String value;
        /**
         * Holds one entry, "sprite" to SPRITE, put there by the static block.
         */
        public final static Map<String, PESDKFileSpriteOperation.Type> CONSTANTS = new HashMap<String, PESDKFileSpriteOperation.Type>();

        static {
            for (PESDKFileSpriteOperation.Type c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private Type(String value) {
            this.value = value;
        }

        /**
         * Writes the constant as "sprite".
         */
        @Override
        @JsonValue
        public String toString() {
            return this.value;
        }

        /**
         * Lookup is exact: "sprite" resolves, while "Sprite" or any other string throws
         * IllegalArgumentException with the input as its message, which fails the JSON read.
         */
        @JsonCreator
        public static PESDKFileSpriteOperation.Type fromValue(String value) {
            PESDKFileSpriteOperation.Type constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

}
