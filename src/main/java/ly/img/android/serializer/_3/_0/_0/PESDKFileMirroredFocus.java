/*
 * Wraps a mirrored focus setting as a JSON object with the fixed type tag "mirrored" and a
 * PESDKFileMirroredFocusOptions payload. The nested Type enum converts between that tag string and
 * its single constant. createFocusOptions writes the tag into this object and then wraps it in a
 * PESDKFileFocusOptions marked MIRRORED, so options should be set before it is called.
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
public class PESDKFileMirroredFocus {

    @JsonProperty(value = "type", required = true)
    public PESDKFileMirroredFocus.Type type;
    @JsonProperty(value = "options", required = true)
    public PESDKFileMirroredFocusOptions options;

    @JsonProperty("options")
    public PESDKFileMirroredFocusOptions getOptions() {
        return options;
    }

    @JsonProperty("type")
    public PESDKFileMirroredFocus.Type getType() {
        return type;
    }


    @JsonProperty("options")
    public PESDKFileMirroredFocus setOptions(PESDKFileMirroredFocusOptions options) {
        this.options = options;
        return this;
    }

    @JsonProperty("type")
    public PESDKFileMirroredFocus setType(PESDKFileMirroredFocus.Type type) {
        this.type = type;
        return this;
    }

    public enum Type {

        MIRRORED("mirrored");
        /**
         * Built in the static block from values(), one entry per constant keyed by its JSON
         * string, which is what fromValue looks up.
         */
        public final static Map<String, PESDKFileMirroredFocus.Type> CONSTANTS = new HashMap<String, Type>();

        static {
            for (PESDKFileMirroredFocus.Type c : values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        public final String value;

        Type(String value) {
            this.value = value;
        }

        /**
         * Marked JsonValue, so serialization emits "mirrored" instead of the enum name MIRRORED.
         */
        @Override
        @JsonValue
        public String toString() {
            return this.value;
        }

        /**
         * Matches exactly and is case-sensitive: only "mirrored" succeeds, and "MIRRORED", null or
         * anything else throws IllegalArgumentException with the given value.
         */
        @JsonCreator
        public static PESDKFileMirroredFocus.Type fromValue(String value) {
            PESDKFileMirroredFocus.Type constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

    // Changes this instance's type to MIRRORED and wraps this very instance, not a copy. Calling
    // it twice yields two wrappers around the same object.
    public PESDKFileFocusOptions createFocusOptions() {
        return new PESDKFileFocusOptions(PESDKFileFocusOptions.ONE_OF.MIRRORED, setType(PESDKFileMirroredFocus.Type.MIRRORED));
    }
}
