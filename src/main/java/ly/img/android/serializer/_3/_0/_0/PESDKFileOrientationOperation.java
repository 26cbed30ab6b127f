/*
 * Wraps an orientation edit as a JSON object with the fixed type tag "orientation" and a
 * PESDKFileOrientationOptions payload. Type maps that tag to its sole constant and back.
 * createOperation stamps the tag onto this object and wraps it in a PESDKFileOperation marked
 * ORIENTATION_OPERATION. That is the same ONE_OF entry PESDKFileOperation.fromValue picks when a
 * raw map's type reads "orientation", so both directions meet at this class.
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
public class PESDKFileOrientationOperation {

    @JsonProperty(value = "type", required = true)
    public PESDKFileOrientationOperation.Type type;
    @JsonProperty(value = "options", required = true)
    public PESDKFileOrientationOptions options;

    @JsonProperty("options")
    public PESDKFileOrientationOptions getOptions() {
        return options;
    }

    @JsonProperty("type")
    public PESDKFileOrientationOperation.Type getType() {
        return type;
    }

    @JsonProperty("options")
    public PESDKFileOrientationOperation setOptions(PESDKFileOrientationOptions options) {
        this.options = options;
        return this;
    }

    @JsonProperty("type")
    public PESDKFileOrientationOperation setType(PESDKFileOrientationOperation.Type type) {
        this.type = type;
        return this;
    }

    public enum Type {

        ORIENTATION("orientation");
        /**
         * Filled once in the static block with one entry per constant, keyed by its JSON string;
         * fromValue reads only this map.
         */
        public final static Map<String, PESDKFileOrientationOperation.Type> CONSTANTS = new HashMap<String, PESDKFileOrientationOperation.Type>();

        static {
            for (PESDKFileOrientationOperation.Type c : values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        public final String value;

        Type(String value) {
            this.value = value;
        }

        /**
         * Marked JsonValue, so the tag is written as "orientation", not as the constant name
         * ORIENTATION.
         */
        @Override
        @JsonValue
        public String toString() {
            return this.value;
        }

        /**
         * The lookup is exact and case-sensitive: "orientation" returns ORIENTATION, and any other
         * spelling, or null, throws IllegalArgumentException holding the value.
         */
        @JsonCreator
        public static PESDKFileOrientationOperation.Type fromValue(String value) {
            PESDKFileOrientationOperation.Type constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

    // Sets the type on this instance before wrapping it. Each call returns a new
    // PESDKFileOperation around the same mutable object.
    public PESDKFileOperation createOperation() {
        return new PESDKFileOperation(PESDKFileOperation.ONE_OF.ORIENTATION_OPERATION, setType(PESDKFileOrientationOperation.Type.ORIENTATION));
    }
}
