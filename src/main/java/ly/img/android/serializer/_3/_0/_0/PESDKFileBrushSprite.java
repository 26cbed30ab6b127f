/*
 * A brush sprite as stored in a document: a type tag that must read "brush" plus the brush options
 * holding its paths. createSprite stamps the tag and wraps this object in the generic sprite
 * entry. The nested enum converts the tag to and from its JSON string.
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
public class PESDKFileBrushSprite {

    @JsonProperty(required = true, value = "options")
    public PESDKFileBrushOptions options;
    @JsonProperty(required = true, value = "type")
    public Type type;

    public PESDKFileSprite createSprite() {
        // Sets this object's type to BRUSH as a side effect before wrapping it, so the tag is
        // correct even if it was never set.
        return new PESDKFileSprite(PESDKFileSprite.ONE_OF.BRUSH, this.setType(Type.BRUSH));
    }

    @JsonProperty("options")
    public PESDKFileBrushOptions getOptions() {
        return options;
    }

    @JsonProperty("type")
    public Type getType() {
        return type;
    }

    @JsonProperty("options")
    public PESDKFileBrushSprite setOptions(PESDKFileBrushOptions options) {
        this.options = options;
        return this;
    }

    @JsonProperty("type")
    public PESDKFileBrushSprite setType(Type type) {
        this.type = type;
        return this;
    }

    public enum Type {

        BRUSH("brush");
        /**
         * Filled once in the static block, after every constant exists. Lookup is case-sensitive,
         * so "Brush" does not match "brush".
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
