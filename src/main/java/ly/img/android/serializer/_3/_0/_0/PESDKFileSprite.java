/*
 * Wraps one sprite of any supported kind together with a ONE_OF tag that names which kind it is.
 * On read, Jackson hands fromValue the raw JSON object as a map; it picks the kind from the "type"
 * key, checks the keys against the fields that kind's class declares, and re-parses the map into
 * that class. On write, getValue makes Jackson emit only the wrapped object, so the wrapper itself
 * leaves no trace in the JSON. The key lists each ONE_OF uses are built once, by reflection, when
 * the enum is initialised.
 */
package ly.img.android.serializer._3._0._0;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PESDKFileSprite {

    /**
     * Maps each kind's lowercase type string, such as "textdesign", to its constant; it is filled
     * once by the static block below.
     */
    public static final Map<String, ONE_OF> CONSTANTS = new HashMap<String, ONE_OF>();

    /**
     * The parsed sprite object; when built by fromValue, its class is the clazz of oneOf.
     */
    public final Object value;
    public final ONE_OF oneOf;

    static {
        for (ONE_OF c: ONE_OF.values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    public PESDKFileSprite(ONE_OF oneOf, Object object) {
        this.oneOf = oneOf;
        value = object;
    }

    @JsonCreator
    public static PESDKFileSprite fromValue(HashMap<String, Object> value) throws IOException {

        ObjectMapper objectMapper = new ObjectMapper();
        Set<String> keys = value.keySet();
        // The map must hold a String under "type": a non-string value fails the cast, and a
        // missing one makes the toLowerCase call below throw.
        String aType = (String) value.get("type");
        ONE_OF matchedOneOf = null;
        // Compares case-insensitively, so "Sticker" and "STICKER" both select STICKER; if no kind
        // matches, matchedOneOf stays null and the method returns null.
        for (ONE_OF method : ONE_OF.values()) {
            if (method.value.toLowerCase().equals(
                aType.toLowerCase())
            ) {
                matchedOneOf = method;
                break;
            }
        }
        if (matchedOneOf != null) {
            // Copies the required names and removes every key present in the map; anything left is
            // a required key the JSON lacks, which makes the method return null.
            List<String> requiredLeft = new ArrayList<String>(Arrays.asList(matchedOneOf.requiredFields));
            requiredLeft.removeAll(keys);
            if (requiredLeft.isEmpty()) {
                List<String> optionalLeft = new ArrayList<String>(Arrays.asList(matchedOneOf.optionalFields));
                // Keys that are neither required nor optional for the kind count as extra, and any
                // extra key also yields null, even though the target classes ignore unknown keys.
                // For example, {"type":"sticker","options":{...},"foo":1} leaves ["foo"] and
                // returns null.
                List<String> tooMuchKeys = new ArrayList<String>(keys);
                tooMuchKeys.removeAll(Arrays.asList(matchedOneOf.requiredFields));
                tooMuchKeys.removeAll(optionalLeft);

                if (tooMuchKeys.isEmpty()) {
                    try {
                        // Serializes the map back to a JSON string and reads it as the chosen
                        // class, so nested values get their proper types instead of staying maps.
                        String jsonString = objectMapper.writeValueAsString(value);
                        return new PESDKFileSprite(matchedOneOf,
                            objectMapper.readValue(jsonString, matchedOneOf.clazz)
                        );
                    } catch(JsonMappingException e) {
                        // A mapping failure is printed and falls through to return null; other
                        // IOExceptions from the mapper propagate to the caller.
                        e.printStackTrace();
                    }
                }
            }
        }

        // Reached for an unknown type, a missing required key, an extra key or a mapping failure,
        // so callers must handle a null sprite.
        return null;
    }


    public enum ONE_OF {

        STICKER("sticker", PESDKFileStickerSprite.class),
        TEXT("text", PESDKFileTextSprite.class),
        TEXT_DESIGN("textdesign", PESDKFileTextDesignSprite.class),
        BRUSH("brush", PESDKFileBrushSprite.class),
        OVERLAY("overlay", PESDKFileOverlaySprite.class),
        FRAME("frame", PESDKFileFrameSprite.class);

        public final String value;
        public final Class clazz;
        public final String[] requiredFields;
        public final String[] optionalFields;

        ONE_OF(String aValue, Class aClass) {
            value = aValue;
            clazz = aClass;

            final List<String> requiredValues = new ArrayList<String>();
            final List<String> optionalValues = new ArrayList<String>();

            // Get the class fields
            final Field[] fields = aClass.getDeclaredFields();

            // Loop through the fields

            for (final Field field : fields) {
                final JsonProperty jsonProperty = field.getAnnotation(JsonProperty.class);
                // Check if the @JsonProperty annotation is present on the field
                if (jsonProperty != null) {
                    // Set the value as the @JsonProperty value or the JavaBean name (ie. field name)

                    String jsonPropertyValue = jsonProperty.value();
                    if (jsonPropertyValue == null) {
                        jsonPropertyValue = field.getName();
                    }

                    // Add the value to the relevant list
                    if (jsonProperty.required()) {
                        requiredValues.add(jsonPropertyValue);
                    } else {
                        optionalValues.add(jsonPropertyValue);
                    }

                }
            }

            requiredFields = requiredValues.toArray(new String[0]);
            optionalFields = optionalValues.toArray(new String[0]);

        }

        /**
         * Lets Jackson write the tag as its lowercase string.
         */
        @Override
        @JsonValue
        public String toString() {
            return value;
        }
    }

    /**
     * Jackson serializes a sprite as just the wrapped object, so that object's own "type" field is
     * what fromValue reads back.
     */
    @JsonValue
    public Object getValue() {
        return value;
    }


    public ONE_OF oneOf() {
        return oneOf;
    }

}
