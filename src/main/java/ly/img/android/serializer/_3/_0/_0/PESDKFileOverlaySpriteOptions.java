/*
 * Holds the settings of an overlay sprite (its intensity, blend mode and identifier) as a
 * Jackson-mapped bean that reads and writes JSON with keys in the order intensity, blendMode,
 * identifier. Null fields are left out on write, and unknown keys are skipped on read. The nested
 * BlendMode enum converts between its constants and lowercase strings such as "soft light", so the
 * JSON carries those strings rather than the constant names. Setters return this so calls can be
 * chained.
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
    "intensity",
    "blendMode",
    "identifier"
})
@JsonIgnoreProperties(ignoreUnknown=true)
public class PESDKFileOverlaySpriteOptions {

    // All three properties are flagged required in their annotations, yet a fresh instance starts
    // with each field null, and the getters return that null until a value is set or read.
    @JsonProperty(value = "intensity", required = true)
    public Double intensity;
    @JsonProperty(value = "blendMode", required = true)
    public PESDKFileOverlaySpriteOptions.BlendMode blendMode;
    @JsonProperty(value = "identifier", required = true)
    public String identifier;

    /**
     * 
     * @return
     *     The blendMode
     */
    @JsonProperty("blendMode")
    public PESDKFileOverlaySpriteOptions.BlendMode getBlendMode() {
        return blendMode;
    }

    /**
     * 
     * @return
     *     The identifier
     */
    @JsonProperty("identifier")
    public String getIdentifier() {
        return identifier;
    }

    /**
     * 
     * @return
     *     The intensity
     */
    @JsonProperty("intensity")
    public Double getIntensity() {
        return intensity;
    }

    /**
     * 
     * @param blendMode
     *     The blendMode
     */
    @JsonProperty("blendMode")
    public PESDKFileOverlaySpriteOptions setBlendMode(PESDKFileOverlaySpriteOptions.BlendMode blendMode) {
        this.blendMode = blendMode;
        return this;
    }

    /**
     * 
     * @param identifier
     *     The identifier
     */
    @JsonProperty("identifier")
    public PESDKFileOverlaySpriteOptions setIdentifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    /**
     * 
     * @param intensity
     *     The intensity
     */
    @JsonProperty("intensity")
    public PESDKFileOverlaySpriteOptions setIntensity(double intensity) {
        // The primitive parameter is boxed into the Double field, so this setter cannot clear the
        // intensity back to null.
        this.intensity = intensity;
        return this;
    }



    public enum BlendMode {

        NORMAL("normal"),
        OVERLAY("overlay"),
        SOFT_LIGHT("soft light"),
        HARD_LIGHT("hard light"),
        MULTIPLY("multiply"),
        DARKEN("darken"),
        COLOR_BURN("color burn"),
        SCREEN("screen"),
        LIGHTEN("lighten");
        public final String value;
        /**
         * Built once by the static block below from each constant's string; lookups against it are
         * exact and case-sensitive.
         */
        public final static Map<String, PESDKFileOverlaySpriteOptions.BlendMode> CONSTANTS = new HashMap<String, PESDKFileOverlaySpriteOptions.BlendMode>();

        static {
            for (PESDKFileOverlaySpriteOptions.BlendMode c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private BlendMode(String value) {
            this.value = value;
        }

        /**
         * Jackson writes a blend mode as this string, so MULTIPLY serializes as "multiply" and
         * SOFT_LIGHT as "soft light".
         */
        @Override
        @JsonValue
        public String toString() {
            return this.value;
        }

        /**
         * Jackson calls this to read a blend mode: "color burn" maps to COLOR_BURN, while "Color
         * Burn" or "color_burn" finds no entry and throws IllegalArgumentException carrying the
         * input, which fails the whole read.
         */
        @JsonCreator
        public static PESDKFileOverlaySpriteOptions.BlendMode fromValue(String value) {
            PESDKFileOverlaySpriteOptions.BlendMode constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

}
