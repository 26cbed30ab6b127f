/*
 * Wraps a linear focus setting as a JSON object with the fixed type tag "linear" and a
 * PESDKFileLinearFocusOptions payload. The nested Type enum maps that tag to its single constant
 * and back. createFocusOptions stamps the tag onto this object and then wraps it in a
 * PESDKFileFocusOptions marked LINEAR, so callers fill in the options first and call it last.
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
public class PESDKFileLinearFocus {

    @JsonProperty(value = "type", required = true)
    public PESDKFileLinearFocus.Type type;
    @JsonProperty(value = "options", required = true)
    public PESDKFileLinearFocusOptions options;


    @JsonProperty("options")
    public PESDKFileLinearFocusOptions getOptions() {
        return options;
    }

    @JsonProperty("type")
    public PESDKFileLinearFocus.Type getType() {
        return type;
    }


    @JsonProperty("options")
    public PESDKFileLinearFocus setOptions(PESDKFileLinearFocusOptions options) {
        this.options = options;
        return this;
    }

    @JsonProperty("type")
    public PESDKFileLinearFocus setType(PESDKFileLinearFocus.Type type) {
        this.type = type;
        return this;
    }

    public enum Type {

        LINEAR("linear");
        /**
         * Filled once in the static block from values() and keyed by each constant's JSON string,
         * so fromValue needs only one map lookup.
         */
        public final static Map<String, PESDKFileLinearFocus.Type> CONSTANTS = new HashMap<String, Type>();

        static {
            for (PESDKFileLinearFocus.Type c : values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        public final String value;

        Type(String value) {
            this.value = value;
        }

        /**
         * Marked JsonValue, so Jackson writes the lowercase string "linear" rather than the
         * constant name LINEAR.
         */
        @Override
        @JsonValue
        public String toString() {
            return this.value;
        }

        /**
         * The lookup is exact and case-sensitive: "linear" gives LINEAR, while "Linear", null or
         * any other string throws IllegalArgumentException carrying the input.
         */
        @JsonCreator
        public static PESDKFileLinearFocus.Type fromValue(String value) {
            PESDKFileLinearFocus.Type constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

    // Sets type to LINEAR on this object itself and passes this same instance as the wrapped
    // value, so later edits to it show through the returned wrapper.
    public PESDKFileFocusOptions createFocusOptions() {
        return new PESDKFileFocusOptions(PESDKFileFocusOptions.ONE_OF.LINEAR, setType(PESDKFileLinearFocus.Type.LINEAR));
    }
}
