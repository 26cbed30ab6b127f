/*
 * An adjustments entry as it appears in a document's operations list: a type tag that must read
 * "adjustments" plus the adjustment options. createOperation stamps the tag and wraps this object
 * in the generic operation entry that PESDKFile stores and searches. The nested enum maps the tag
 * to and from its JSON string.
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
@JsonPropertyOrder({"type", "options"})
public class PESDKFileAdjustmentsOperation {

    @JsonProperty(required = true, value = "options")
    public PESDKFileAdjustmentsOptions options;
    @JsonProperty(required = true, value = "type")
    public Type type;

    public PESDKFileOperation createOperation() {
        // Sets this object's type to ADJUSTMENTS as a side effect before wrapping it, so the tag
        // is correct even if the caller never set it.
        return new PESDKFileOperation(PESDKFileOperation.ONE_OF.ADJUSTMENTS_OPERATION, this.setType(Type.ADJUSTMENTS));
    }

    @JsonProperty("options")
    public PESDKFileAdjustmentsOptions getOptions() {
        return options;
    }

    @JsonProperty("type")
    public Type getType() {
        return type;
    }

    @JsonProperty("options")
    public PESDKFileAdjustmentsOperation setOptions(PESDKFileAdjustmentsOptions options) {
        this.options = options;
        return this;
    }

    @JsonProperty("type")
    public PESDKFileAdjustmentsOperation setType(Type type) {
        this.type = type;
        return this;
    }

    public enum Type {

        ADJUSTMENTS("adjustments");
        /**
         * Maps JSON string to constant. The static block fills it once, after every constant
         * exists.
         */
        public static final Map<String, Type> CONSTANTS = new HashMap<>();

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
