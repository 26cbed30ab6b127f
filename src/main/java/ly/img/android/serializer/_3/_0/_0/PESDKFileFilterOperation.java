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
 * Operation that applies a color filter.
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    // Type is written before options.
    PESDKFileFilterOperation.FIELD_TYPE,
    PESDKFileFilterOperation.FIELD_OPTIONS
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class PESDKFileFilterOperation {

  public static final String FIELD_TYPE = "type";
  public static final String FIELD_OPTIONS = "options";
  // Both keys are required when reading, so a JSON object without either one does not map to this
  // class.
  @JsonProperty(value = FIELD_OPTIONS, required = true)
  public PESDKFileFilterOptions options;

  /**
   * The Type of the current filter.
   */
  @JsonProperty(value = FIELD_TYPE, required = true)
  public Type type;

  /**
   * Creates an operation with this {@link PESDKFileFilterOperation}.
   * <p>
   * The type of this {@link PESDKFileFilterOperation} is set to filter.
   *
   * @return a new operation with this {@link PESDKFileFilterOperation}.
   */
  public PESDKFileOperation createOperation() {
    // setType sets this object's type to FILTER and returns this object, which is then wrapped as
    // a FILTER_OPERATION.
    return new PESDKFileOperation(PESDKFileOperation.ONE_OF.FILTER_OPERATION, setType(Type.FILTER));
  }

  /**
   * Contains the filter definitions that are available in the configuration of the PhotoEditorSDK.
   */
  @JsonProperty(FIELD_OPTIONS)
  public PESDKFileFilterOptions getOptions() {
    return options;
  }

  /**
   * The Type of the current filter.
   */
  @JsonProperty(FIELD_TYPE)
  public Type getType() {
    return type;
  }

  /**
   * Contains the filter definitions that are available in the configuration of the PhotoEditorSDK.
   */
  @JsonProperty(FIELD_OPTIONS)
  public PESDKFileFilterOperation setOptions(PESDKFileFilterOptions options) {
    this.options = options;
    return this;
  }

  /**
   * The Type of the current filter.
   */
  @JsonProperty(FIELD_TYPE)
  public PESDKFileFilterOperation setType(Type type) {
    this.type = type;
    return this;
  }

  /**
   * The Type of the current filter.
   */
  public enum Type {

    /**
     * The Type of the current filter.
     */
    FILTER("filter");
    public final String value;
    /**
     * Maps each JSON string to its constant and is filled once by the static block below.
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

    /**
     * Writes the lower-case JSON value, not the constant name.
     */
    @Override
    @JsonValue
    public String toString() {
      return this.value;
    }

    /**
     * Used when reading. Only the exact string "filter" is accepted; any other string, including
     * one that differs only in case, throws IllegalArgumentException.
     */
    @JsonCreator
    public static Type fromValue(String value) {
      Type constant = CONSTANTS.get(value);
      if (constant == null) {
        throw new IllegalArgumentException(value);
      } else {
        return constant;
      }
    }

  }

}
