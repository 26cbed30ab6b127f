/*
 * Holds a two-component point that is read from or written to JSON as x and y, with a helper that
 * hands the pair on as floats.
 */
package ly.img.android.serializer._3._0._0;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
  "x",
  "y"
})
public class PESDKFileVector {

  // Kept out of JSON. Narrows both components to float in x, y order, so x=0.25, y=1.5 gives
  // {0.25f, 1.5f}. Unboxing throws NullPointerException if either component is unset.
  @JsonIgnore
  public float[] getValue() {
    return new float[]{getX().floatValue(), getY().floatValue()};
  }

  /**
   * (Required)
   */
  @JsonProperty(required = true, value = "x")
  public Double x;
  /**
   * (Required)
   */
  @JsonProperty(required = true, value = "y")
  public Double y;

  /**
   * (Required)
   */
  @JsonProperty("x")
  public Double getX() {
    return x;
  }

  /**
   * (Required)
   */
  @JsonProperty("x")
  public PESDKFileVector setX(double x) {
    this.x = x;
    return this;
  }

  /**
   * (Required)
   */
  @JsonProperty("y")
  public Double getY() {
    return y;
  }

  /**
   * (Required)
   */
  @JsonProperty("y")
  public PESDKFileVector setY(double y) {
    this.y = y;
    return this;
  }

}
