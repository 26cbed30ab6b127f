/*
 * Maps a transform operation to and from JSON with Jackson, as a "type" tag followed by its
 * "options". createOperation wraps the object in a PESDKFileOperation tagged TRANSFORM_OPERATION.
 * The nested Type enum turns the JSON string "transform" into its constant and back.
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

/**
 * <p>A PES Operation of type transform.</p>
 */

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "type",
    "options"
})
@JsonIgnoreProperties(ignoreUnknown = true)

public class PESDKFileTransformOperation {

    @JsonProperty(required = true, value = "options")
    public PESDKFileTransformOptions options;
    // Starts as TRANSFORM, so a fresh instance already carries the only allowed tag.
    @JsonProperty(required = true, value = "type")
    public Type type = Type.TRANSFORM;

    /**
     * Create an Operation object that includes this object as one of the possible options
     *
     * @return PESDKFileOperation
     */
    public PESDKFileOperation createOperation() {
        // setType returns this same object, so the wrapper holds it rather than a copy, with type
        // reset to TRANSFORM even if it had been set to null.
        PESDKFileOperation ret = new PESDKFileOperation(PESDKFileOperation.ONE_OF.TRANSFORM_OPERATION, setType(Type.TRANSFORM));
        return ret;
    }

    @JsonProperty("options")
    public PESDKFileTransformOptions getOptions() {
        return options;
    }

    @JsonProperty("type")
    public Type getType() {
        return type;
    }

    @JsonProperty("options")
    public PESDKFileTransformOperation setOptions(PESDKFileTransformOptions options) {
        this.options = options;
        return this;
    }

    @JsonProperty("type")
    public PESDKFileTransformOperation setType(Type type) {
        this.type = type;
        return this;
    }

    public enum Type {

        TRANSFORM("transform");

        /**
         * Filled in the static block below from values(), so fromValue can find a constant by its
         * JSON string.
         */
        public final static Map<String, Type> CONSTANTS = new HashMap<String, Type>();

        static {
            for (Type c : values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        public final String value;

        Type(String value) {
            this.value = value;
        }

        @JsonCreator
        public static Type fromValue(String value) {
            Type constant = CONSTANTS.get(value);
            if (constant == null) {
                // Any string other than "transform", for example "rotate", makes Jackson fail to
                // read the operation.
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
