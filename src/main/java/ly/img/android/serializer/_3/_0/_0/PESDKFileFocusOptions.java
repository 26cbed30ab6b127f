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

/**
 * Holds one of the focus kinds listed in ONE_OF, with oneOf naming which class value belongs to.
 * Only value is written out.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PESDKFileFocusOptions {

  /**
   * Maps each lower-case kind name to its constant.
   */
  public static final Map<String, ONE_OF> CONSTANTS = new HashMap<>();

  static {
    for (ONE_OF oneOf : ONE_OF.values()) {
      CONSTANTS.put(oneOf.value, oneOf);
    }
  }

  public final ONE_OF oneOf;
  public final Object value;

  /**
   * Create an {@link PESDKFileFocusOptions} object with one value.
   *
   * @param oneOf the field that is set, but it is possible to get this field from the value.
   * @param value PESDKFileFocusOptions Object to get specific field.
   */
  public PESDKFileFocusOptions(ONE_OF oneOf, Object value) {
    this.oneOf = oneOf;
    this.value = value;
  }

  /**
   * Picks the matching focus type by the "type" key and maps the values onto its class.
   * Returns null if the keys don't fit the required and optional fields of that type.
   */
  @JsonCreator
  public static PESDKFileFocusOptions fromValue(HashMap<String, Object> keyValue) throws IOException {

    // These are the keys present in the input; they are checked below against the chosen kind's
    // required and optional field names.
    List<String> keyList = new ArrayList<>(keyValue.keySet());
    ObjectMapper objectMapper = new ObjectMapper();

    // The "type" entry must be present and must be a String. It is lower-cased before matching, so
    // "Radial" selects RADIAL.
    String type = (String) keyValue.get("type");

    ONE_OF oneOF = null;

    for (ONE_OF one : ONE_OF.values()) {
      if (one.value.equals(type.toLowerCase())) {
        oneOF = one;
        break;
      }
    }
    if (oneOF == null) {
      return null;
    }

    // Required names minus the keys given; anything left over means a field is missing. For
    // GAUSSIAN, required [type, options] minus keys [type] leaves [options], so the method returns
    // null.
    List<String> requiredFields = new ArrayList<>(Arrays.asList(oneOF.requiredFields));
    requiredFields.removeAll(keyList);
    if (!requiredFields.isEmpty()) {
      return null;
    }
    ArrayList<String> optionalFields = new ArrayList<>(Arrays.asList(oneOF.optionalFields));
    // Any key that is neither required nor optional for the chosen kind rejects the whole input
    // with null, even though the target class itself ignores unknown keys.
    List<String> differenceFields = new ArrayList<>(keyList);
    differenceFields.removeAll(Arrays.asList(oneOF.requiredFields));
    differenceFields.removeAll(optionalFields);
    if (!differenceFields.isEmpty()) {
      return null;
    }

    try {
      // The map is written back to a JSON string so that Jackson can map it onto the chosen class
      // with that class's own annotations. Mapping errors give null, while other IOExceptions
      // propagate.
      return new PESDKFileFocusOptions(oneOF, objectMapper.readValue(objectMapper.writeValueAsString(keyValue), oneOF.clazz));
    } catch (JsonMappingException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * @return the field that is set.
   */
  public ONE_OF oneOf() {
    return oneOf;
  }

  /**
   * @return the actual object in this {@link PESDKFileFocusOptions}.
   */
  @JsonValue
  public Object getValue() {
    return value;
  }

  public enum ONE_OF {

    RADIAL(
        "radial",
        PESDKFileRadialFocus.class
    ),
    MIRRORED(
        "mirrored",
        PESDKFileMirroredFocus.class
    ),
    LINEAR(
        "linear",
        PESDKFileLinearFocus.class
    ),
    GAUSSIAN(
        "gaussian",
        PESDKFileGaussianFocus.class
    );

    public final String value;
    public final Class clazz;

    public final String[] requiredFields;
    public final String[] optionalFields;

    /**
     * The field name lists are built once per constant from the JsonProperty annotations on
     * clazz's declared fields. Fields without the annotation, and inherited fields, are not
     * counted.
     */
    ONE_OF(String value, Class clazz) {
      this.value = value;
      this.clazz = clazz;

      List<String> requiredField = new ArrayList<>();
      List<String> optionalField = new ArrayList<>();

      for (Field field : clazz.getDeclaredFields()) {
        JsonProperty jsonProperty = field.getAnnotation(JsonProperty.class);
        if (jsonProperty != null) {
          String fieldName = jsonProperty.value();
          if (fieldName == null) {
            fieldName = field.getName();
          }

          if (jsonProperty.required()) {
            requiredField.add(fieldName);
          } else {
            optionalField.add(fieldName);
          }
        }
      }

      requiredFields = requiredField.toArray(new String[0]);
      optionalFields = optionalField.toArray(new String[0]);
    }

    /**
     * Writes the lower-case kind name, which is also the lookup key in CONSTANTS.
     */
    @Override
    @JsonValue
    public String toString() {
      return this.value;
    }

  }


}
