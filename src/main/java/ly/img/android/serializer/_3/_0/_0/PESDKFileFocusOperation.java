/*
 * Models a focus operation as a JSON object with a "type" string and a nested options object, read
 * and written by Jackson through the annotated fields and accessors. The setters return this, so
 * calls can be chained. createOperation is the step that marks the object as a focus operation and
 * wraps it for the operation list. The nested Type enum converts between the wire string "focus"
 * and its constant in both directions.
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
 * Focus operation that blurs parts of the image.
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    // When serialized, "type" is written before "options".
    PESDKFileFocusOperation.FIELD_TYPE,
    PESDKFileFocusOperation.FIELD_OPTIONS
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class PESDKFileFocusOperation {

  public static final String FIELD_TYPE = "type";
  public static final String FIELD_OPTIONS = "options";
  @JsonProperty(value = FIELD_OPTIONS, required = true)
  public PESDKFileFocusOptions options;
  @JsonProperty(value = FIELD_TYPE, required = true)
  public Type type;

  /**
   * Creates an operation with this {@link PESDKFileFocusOperation}.
   * <p>
   * The type of this {@link PESDKFileFocusOperation} is set to focus.
   *
   * @return a new operation with this {@link PESDKFileFocusOperation}.
   */
  public PESDKFileOperation createOperation() {
    // setType changes this object and returns it, so the wrapper holds this same instance, and its
    // type becomes FOCUS even if it was null before.
    return new PESDKFileOperation(PESDKFileOperation.ONE_OF.FOCUS_OPERATION, setType(Type.FOCUS));
  }

  @JsonProperty(FIELD_OPTIONS)
  public PESDKFileFocusOptions getOptions() {
    return options;
  }

  @JsonProperty(FIELD_TYPE)
  public Type getType() {
    return type;
  }

  @JsonProperty(FIELD_OPTIONS)
  public PESDKFileFocusOperation setOptions(PESDKFileFocusOptions options) {
    this.options = options;
    return this;
  }

  @JsonProperty(FIELD_TYPE)
  public PESDKFileFocusOperation setType(Type type) {
    this.type = type;
    return this;
  }


  public enum Type {

    FOCUS("focus");
    public final String value;
    /**
     * Filled by the static block below, keyed by wire string, so "focus" maps to FOCUS.
     */
    public final static Map<String, Type> CONSTANTS = new HashMap<>();

    static {
      for (Type c : values()) {
        CONSTANTS.put(c.value, c);
      }
    }

    Type(String value) {
      this.value = value;
    }

    @Override
    @JsonValue
    public String toString() {
      return this.value;
    }

    @JsonCreator
    public static Type fromValue(String value) {
      // The lookup is exact and case-sensitive, so "Focus" or a null value finds nothing and ends
      // in the exception below.
      Type constant = CONSTANTS.get(value);
      if (constant == null) {
        throw new IllegalArgumentException(value);
      } else {
        return constant;
      }
    }

  }

}
