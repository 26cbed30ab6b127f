/*
 * Holds one edit operation of any of seven kinds as a pair of a ONE_OF tag and the matching typed
 * object. When reading, fromValue takes the "type" key of the raw JSON map to pick the tag, then
 * converts the map into that tag's class. When writing, getValue is the JsonValue, so only the
 * wrapped object is serialized and the tag itself never appears.
 */
package ly.img.android.serializer._3._0._0;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PESDKFileOperation {


    /**
     * Each constant pairs the JSON "type" string with the class that fromValue deserializes a
     * matching map into.
     */
    public enum ONE_OF {
        TRANSFORM_OPERATION("transform", PESDKFileTransformOperation.class),
        ORIENTATION_OPERATION("orientation", PESDKFileOrientationOperation.class),
        FILTER_OPERATION("filter", PESDKFileFilterOperation.class),
        ADJUSTMENTS_OPERATION("adjustments", PESDKFileAdjustmentsOperation.class),
        SPRITE_OPERATION("sprite", PESDKFileSpriteOperation.class),
        FOCUS_OPERATION("focus", PESDKFileFocusOperation.class),
        AUTO_ENHANCEMENT_OPERATION("autoEnhancement", PESDKFileAutoEnhancementOperation.class);

        public final String value;
        public final Class clazz;

        ONE_OF(String value, Class clazz) {
            this.value = value;
            this.clazz = clazz;
        }

        @Override
        @JsonValue
        public String toString() {
            return this.value;
        }
    }

    public final ONE_OF oneOf;
    public final Object value;

    public PESDKFileOperation(ONE_OF oneOf, Object value) {

        this.oneOf = oneOf;
        this.value = value;
    }

    public ONE_OF oneOf() {
        return oneOf;
    }

    /**
     * Serializing a PESDKFileOperation therefore produces exactly the JSON of the wrapped object,
     * whose own type field carries the kind.
     */
    @JsonValue
    public Object getValue() {
        return value;
    }

    @JsonCreator
    public static PESDKFileOperation fromValue(HashMap<String, Object> value) throws IOException {
        String type = ((String) value.get("type"));
        ONE_OF matchedOneOf = null;
        // Compares with case ignored, so "Focus" and "focus" both select FOCUS_OPERATION. The
        // first match in declaration order wins and stops the loop.
        for (ONE_OF oneOf : PESDKFileOperation.ONE_OF.values()) {
            if (oneOf.value.toLowerCase().equals(type.toLowerCase())) {
                matchedOneOf = oneOf;
                break;
            }
        }
        // A "type" that matches no constant also yields null rather than an exception.
        if (matchedOneOf != null) {
            try {
                // The map is written back to a JSON string and read again as the target class, so
                // that class's own annotations and enum creators run on the data.
                ObjectMapper om = new ObjectMapper();
                Object ret = om.readValue(om.writeValueAsString(value), matchedOneOf.clazz);
                return new PESDKFileOperation(matchedOneOf, ret);
            } catch (JsonMappingException e) {
                e.printStackTrace();
                return null;
            }
        } else return null;
    }
}
