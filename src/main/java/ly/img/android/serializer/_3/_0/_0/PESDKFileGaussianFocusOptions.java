package ly.img.android.serializer._3._0._0;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Options for focus object that provide all needed information to exactly reproduce the focus result.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder(PESDKFileGaussianFocusOptions.FIELD_LOOP)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PESDKFileGaussianFocusOptions {

  /**
   * Holds the JSON key "blurRadius" and is used for the property name, the getter and the setter.
   */
  public static final String FIELD_LOOP = "blurRadius";

  /**
   * The blurRadius defines how "blurry" the background is.
   * {@code [REQUIRED]}.
   */
  @JsonProperty(value = FIELD_LOOP, required = true)
  public Double blurRadius;

  /**
   * The radius defines how "blurry" the background is.
   * {@code [REQUIRED]}.
   */
  @JsonProperty(FIELD_LOOP)
  public Double getBlurRadius() {
    return blurRadius;
  }

  /**
   * The radius defines how "blurry" the background is.
   * {@code [REQUIRED]}.
   */
  @JsonProperty(FIELD_LOOP)
  public PESDKFileGaussianFocusOptions setBlurRadius(Double blurRadius) {
    // Unlike most setters here, this one takes a boxed Double, so null can be passed, and the
    // field is then left out when writing.
    this.blurRadius = blurRadius;
    return this;
  }

}
