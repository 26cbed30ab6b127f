/*
 * Models a gaussian focus as a JSON object with a "type" string and nested options.
 * createFocusOptions marks the object as gaussian and wraps it in PESDKFileFocusOptions under
 * GAUSSIAN. When that class reads JSON, it picks this class by the lowercased "type" value and
 * checks the keys against the @JsonProperty fields declared here. Here both fields are required,
 * so it accepts only objects with exactly "type" and "options".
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

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    PESDKFileGaussianFocus.FIELD_TYPE,
    PESDKFileGaussianFocus.FIELD_OPTIONS
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class PESDKFileGaussianFocus {

  public static final String FIELD_TYPE = "type";
  public static final String FIELD_OPTIONS = "options";
  // The required flags here and on type are read by ONE_OF.GAUSSIAN in PESDKFileFocusOptions, so
  // changing them changes which key sets its fromValue accepts.
  @JsonProperty(value = FIELD_OPTIONS, required = true)
  public PESDKFileGaussianFocusOptions options;

  @JsonProperty(value = FIELD_TYPE, required = true)
  public Type type;

  /**
   * Creates focus options with this {@link PESDKFileGaussianFocus}.
   * <p>
   * The type of this {@link PESDKFileGaussianFocus} is set to gaussian.
   *
   * @return new focus options with this {@link PESDKFileGaussianFocus}.
   */
  public PESDKFileFocusOptions createFocusOptions() {
    // The wrapper holds this same instance after setType has set its type to GAUSSIAN.
    return new PESDKFileFocusOptions(PESDKFileFocusOptions.ONE_OF.GAUSSIAN, setType(Type.GAUSSIAN));
  }

  @JsonProperty(FIELD_OPTIONS)
  public PESDKFileGaussianFocusOptions getOptions() {
    return options;
  }

  @JsonProperty(FIELD_TYPE)
  public Type getType() {
    return type;
  }

  @JsonProperty(FIELD_OPTIONS)
  public PESDKFileGaussianFocus setOptions(PESDKFileGaussianFocusOptions options) {
    this.options = options;
    return this;
  }

  @JsonProperty(FIELD_TYPE)
  public PESDKFileGaussianFocus setType(Type type) {
    this.type = type;
    return this;
  }

  public enum Type {

    GAUSSIAN("gaussian");
    public final String value;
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
      // The match is case-sensitive, so only "gaussian" is accepted, and any other string,
      // including null, throws.
      Type constant = CONSTANTS.get(value);
      if (constant == null) {
        throw new IllegalArgumentException(value);
      } else {
        return constant;
      }
    }

  }

}
