package ly.img.android.serializer._3._0._0;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * A floating point vector.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "x",
    "y"
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class PESDKFileDimensions {

  // Both axes are required when reading. The boxed Double lets an unset axis stay null, and
  // NON_NULL then leaves it out when writing.
  @JsonProperty(value = "x", required = true)
  public Double x;
  @JsonProperty(value = "y", required = true)
  public Double y;

  /**
   * @return y Axis value
   */
  @JsonProperty("y")
  public Double getHeight() {
    // Height and width are the y and x fields under other names, so the JSON keys stay "x" and
    // "y".
    return y;
  }

  /**
   * Return the maximal value of x and y.
   *
   * @return greatest value.
   */
  @JsonIgnore
  public Double getMax() {
    // Both fields are unboxed here, so x and y must be set before calling this.
    return Math.max(x, y);
  }

  /**
   * @return x Axis value
   */
  @JsonProperty("x")
  public Double getWidth() {
    return x;
  }

  /**
   * Set the height value of this {@link PESDKFileDimensions}.
   *
   * @param value the height value
   * @return this {@link PESDKFileDimensions}
   */
  @JsonProperty("y")
  public PESDKFileDimensions setHeight(double value) {
    y = value;
    return this;
  }

  /**
   * Set the width value of this {@link PESDKFileDimensions}.
   *
   * @param value the width value
   * @return this {@link PESDKFileDimensions}
   */
  @JsonProperty("x")
  public PESDKFileDimensions setWidth(double value) {
    x = value;
    return this;
  }
}
