/*
 * An operation that carries only a type tag, "autoEnhancement", and no options. Unlike the
 * adjustments operation, its setter returns nothing and the type is not required on input. A
 * missing key leaves the type null, while an unknown value fails the parse.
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
@JsonPropertyOrder("type")
public class PESDKFileAutoEnhancementOperation {

    @JsonProperty("type")
    public Type type;

    @JsonProperty("type")
    public Type getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(Type type) {
        this.type = type;
    }

    public enum Type {

        AUTO_ENHANCEMENT("autoEnhancement");
        /**
         * Filled once in the static block, after every constant exists. Lookup is an exact,
         * case-sensitive string match.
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
