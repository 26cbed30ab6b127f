package ly.img.android.serializer._3._0._0;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Contains the filter definitions that are available in the configuration of the PhotoEditorSDK.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    // Identifier is written before intensity.
    PESDKFileFilterOptions.FIELD_IDENTIFIER,
    PESDKFileFilterOptions.FIELD_INTENSITY
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class PESDKFileFilterOptions {

  // Both keys are required when reading; a JSON object without either one does not map.
  public static final String FIELD_IDENTIFIER = "identifier";
  public static final String FIELD_INTENSITY = "intensity";

  /**
   * The Identifier to the filters defined in the config.
   */
  @JsonProperty(value = FIELD_IDENTIFIER, required = true)
  public String identifier;

  /**
   * Describes the intensity of the filter to set.
   */
  @JsonProperty(value = FIELD_INTENSITY, required = true)
  public Double intensity;

  /**
   * The Identifier to the filters defined in the config.
   */
  @JsonProperty(FIELD_IDENTIFIER)
  public String getIdentifier() {
    return identifier;
  }

  /**
   * Describes the intensity of the filter to set.
   */
  @JsonProperty(FIELD_INTENSITY)
  public Double getIntensity() {
    return intensity;
  }

  /**
   * The Identifier to the filters defined in the config.
   */
  @JsonProperty(FIELD_IDENTIFIER)
  public PESDKFileFilterOptions setIdentifier(String identifier) {
    this.identifier = identifier;
    return this;
  }

  /**
   * Describes the intensity of the filter to set.
   */
  @JsonProperty(FIELD_INTENSITY)
  public PESDKFileFilterOptions setIntensity(double intensity) {
    // The primitive parameter means this setter can never clear intensity to null; the value is
    // boxed when it is stored.
    this.intensity = intensity;
    return this;
  }

}
