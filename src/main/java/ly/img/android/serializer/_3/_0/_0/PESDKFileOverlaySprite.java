/*
 * Wraps an overlay sprite as a JSON object with the fixed type tag "overlay" and a
 * PESDKFileOverlaySpriteOptions payload. The nested Type enum translates between that tag and its
 * one constant. createSprite writes the tag into this object and wraps it in a PESDKFileSprite
 * marked OVERLAY, so the options are meant to be set before it is called.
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

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "type",
        "options"
})
public class PESDKFileOverlaySprite {

    @JsonProperty(value = "type", required = true)
    public PESDKFileOverlaySprite.Type type;
    @JsonProperty(value = "options", required = true)
    public PESDKFileOverlaySpriteOptions options;

    @JsonProperty("options")
    public PESDKFileOverlaySpriteOptions getOptions() {
        return options;
    }

    @JsonProperty("type")
    public PESDKFileOverlaySprite.Type getType() {
        return type;
    }

    @JsonProperty("options")
    public PESDKFileOverlaySprite setOptions(PESDKFileOverlaySpriteOptions options) {
        this.options = options;
        return this;
    }

    @JsonProperty("type")
    public PESDKFileOverlaySprite setType(PESDKFileOverlaySprite.Type type) {
        this.type = type;
        return this;
    }

    // Mutates this instance by setting type to OVERLAY and hands this same instance to the new
    // PESDKFileSprite, so later changes to the options are visible through it.
    public PESDKFileSprite createSprite() {
        return new PESDKFileSprite(PESDKFileSprite.ONE_OF.OVERLAY, setType(PESDKFileOverlaySprite.Type.OVERLAY));
    }

    public enum Type {

        OVERLAY("overlay");
        /**
         * Built in the static block from values(), keyed by each constant's JSON string, so
         * fromValue resolves a tag with a single lookup.
         */
        public final static Map<String, PESDKFileOverlaySprite.Type> CONSTANTS = new HashMap<String, PESDKFileOverlaySprite.Type>();

        static {
            for (PESDKFileOverlaySprite.Type c : values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        public final String value;

        Type(String value) {
            this.value = value;
        }

        /**
         * Marked JsonValue, so the sprite type is written as "overlay" rather than the enum name
         * OVERLAY.
         */
        @Override
        @JsonValue
        public String toString() {
            return this.value;
        }

        /**
         * Exact, case-sensitive match: "overlay" gives OVERLAY, while "Overlay", null or any
         * unknown string throws IllegalArgumentException carrying the input.
         */
        @JsonCreator
        public static PESDKFileOverlaySprite.Type fromValue(String value) {
            PESDKFileOverlaySprite.Type constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

}
