/*
 * Represents a sticker sprite as a type tag that can only be "sticker" plus its
 * PESDKFileStickerSpriteOptions, mapped to JSON as type then options. Its two annotated fields are
 * what PESDKFileSprite.ONE_OF.STICKER reads by reflection as required keys, so a sticker object in
 * JSON must have exactly type and options. createSprite goes the other way, wrapping this instance
 * in a PESDKFileSprite tagged STICKER.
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
public class PESDKFileStickerSprite {

    @JsonProperty(value = "type", required = true)
    public PESDKFileStickerSprite.Type type;
    @JsonProperty(value = "options", required = true)
    public PESDKFileStickerSpriteOptions options;

    // setType forces the tag to STICKER and returns this, so the wrapper shares this instance;
    // when serialized, it writes "type":"sticker", which fromValue needs to pick the kind again.
    public PESDKFileSprite createSprite() {
        return new PESDKFileSprite(PESDKFileSprite.ONE_OF.STICKER, setType((PESDKFileStickerSprite.Type.STICKER)));
    }

    /**
     * 
     * @return
     *     The options
     */
    @JsonProperty("options")
    public PESDKFileStickerSpriteOptions getOptions() {
        return options;
    }

    /**
     * 
     * @return
     *     The type
     */
    @JsonProperty("type")
    public PESDKFileStickerSprite.Type getType() {
        return type;
    }

    /**
     * 
     * @param options
     *     The options
     */
    @JsonProperty("options")
    public PESDKFileStickerSprite setOptions(PESDKFileStickerSpriteOptions options) {
        this.options = options;
        return this;
    }

    /**
     * 
     * @param type
     *     The type
     */
    @JsonProperty("type")
    public PESDKFileStickerSprite setType(PESDKFileStickerSprite.Type type) {
        this.type = type;
        return this;
    }



    public enum Type {

        STICKER("sticker");
        public final String value;
        /**
         * Holds one entry, "sticker" to STICKER, filled by the static block.
         */
        public final static Map<String, PESDKFileStickerSprite.Type> CONSTANTS = new HashMap<String, PESDKFileStickerSprite.Type>();

        static {
            for (PESDKFileStickerSprite.Type c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private Type(String value) {
            this.value = value;
        }

        /**
         * Writes the constant as "sticker".
         */
        @Override
        @JsonValue
        public String toString() {
            return this.value;
        }

        /**
         * Exact match only: "sticker" yields STICKER, and any other string throws
         * IllegalArgumentException, failing the read.
         */
        @JsonCreator
        public static PESDKFileStickerSprite.Type fromValue(String value) {
            PESDKFileStickerSprite.Type constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

}
