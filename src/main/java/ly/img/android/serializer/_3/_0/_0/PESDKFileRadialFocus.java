/*
 * Represents a radial focus entry as a type tag, which can only be "radial", together with its
 * radius and position options, mapped to JSON as type then options. createFocusOptions sets the
 * tag and wraps this same object in a PESDKFileFocusOptions marked RADIAL, turning it into the
 * general focus value in one call. Null fields are omitted on write and unknown keys are ignored
 * on read.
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
public class PESDKFileRadialFocus {

    @JsonProperty(value = "type", required = true)
    public PESDKFileRadialFocus.Type type;
    @JsonProperty(value = "options", required = true)
    public PESDKFileRadialFocusOptions options;

    // setType returns this, so the wrapper holds this very instance with its type forced to
    // RADIAL; any later change to this object also changes what the wrapper carries.
    public PESDKFileFocusOptions createFocusOptions() {
        return new PESDKFileFocusOptions(PESDKFileFocusOptions.ONE_OF.RADIAL, setType((PESDKFileRadialFocus.Type.RADIAL)));
    }

    /**
     * 
     * @return
     *     The options
     */
    @JsonProperty("options")
    public PESDKFileRadialFocusOptions getOptions() {
        return options;
    }

    /**
     * 
     * @return
     *     The type
     */
    @JsonProperty("type")
    public PESDKFileRadialFocus.Type getType() {
        return type;
    }

    /**
     * 
     * @param options
     *     The options
     */
    @JsonProperty("options")
    public PESDKFileRadialFocus setOptions(PESDKFileRadialFocusOptions options) {
        this.options = options;
        return this;
    }

    /**
     * 
     * @param type
     *     The type
     */
    @JsonProperty("type")
    public PESDKFileRadialFocus setType(PESDKFileRadialFocus.Type type) {
        this.type = type;
        return this;
    }



    public enum Type {

        RADIAL("radial");
        public final String value;
        /**
         * Has a single entry, "radial" to RADIAL, filled by the static block below.
         */
        public final static Map<String, PESDKFileRadialFocus.Type> CONSTANTS = new HashMap<String, PESDKFileRadialFocus.Type>();

        static {
            for (PESDKFileRadialFocus.Type c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private Type(String value) {
            this.value = value;
        }

        /**
         * Serializes the constant as the string "radial".
         */
        @Override
        @JsonValue
        public String toString() {
            return this.value;
        }

        /**
         * Only the exact string "radial" resolves; anything else, including "Radial", throws
         * IllegalArgumentException and fails deserialization.
         */
        @JsonCreator
        public static PESDKFileRadialFocus.Type fromValue(String value) {
            PESDKFileRadialFocus.Type constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

}
