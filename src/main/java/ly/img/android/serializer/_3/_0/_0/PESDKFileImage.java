package ly.img.android.serializer._3._0._0;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * This is image object for the serialization format of the PESDK.
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    // Fields are written in this order: type, data, width, height.
    PESDKFileImage.FIELD_TYPE,
    PESDKFileImage.FIELD_DATA,
    PESDKFileImage.FIELD_WIDTH,
    PESDKFileImage.FIELD_HEIGHT
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class PESDKFileImage {

  // Width and height are required when reading; type and data may be absent.
  public static final String FIELD_TYPE = "type";
  public static final String FIELD_DATA = "data";
  public static final String FIELD_WIDTH = "width";
  public static final String FIELD_HEIGHT = "height";

  // Optional, so NON_NULL leaves it out of the output while it is null.
  @JsonProperty(FIELD_DATA)
  @JsonPropertyDescription("")
  public String data;

  /**
   * Height of the image in Pixel (px) {@code [REQUIRED]}.
   */
  @JsonProperty(value = FIELD_HEIGHT, required = true)
  public Integer height;

  /**
   * The file type of the embedded image.
   * {@code [OPTIONAL]}.
   */
  @JsonProperty(FIELD_TYPE)
  public String type;

  /**
   * Width of the image in Pixel (px) {@code [REQUIRED]}.
   */
  @JsonProperty(value = FIELD_WIDTH, required = true)
  public Integer width;

  @JsonProperty(FIELD_DATA)
  public String getData() {
    return data;
  }

  /**
   * Height of the image in Pixel (px) {@code [REQUIRED]}.
   */
  @JsonProperty(FIELD_HEIGHT)
  public Integer getHeight() {
    return height;
  }

  /**
   * The file type of the embedded image.
   * {@code [OPTIONAL]}.
   */
  @JsonProperty(FIELD_TYPE)
  public String getType() {
    return type;
  }

  /**
   * Width of the image in Pixel (px) {@code [REQUIRED]}.
   */
  @JsonProperty(FIELD_WIDTH)
  public Integer getWidth() {
    return width;
  }

  @JsonProperty(FIELD_DATA)
  public PESDKFileImage setData(String data) {
    this.data = data;
    return this;
  }

  /**
   * Height of the image in Pixel (px) {@code [REQUIRED]}.
   */
  @JsonProperty(FIELD_HEIGHT)
  public PESDKFileImage setHeight(Integer height) {
    // The boxed Integer accepts null even though height is required when reading; a null height is
    // left out when writing.
    this.height = height;
    return this;
  }

  /**
   * The file type of the embedded image.
   * {@code [OPTIONAL]}.
   */
  @JsonProperty(FIELD_TYPE)
  public PESDKFileImage setType(String type) {
    this.type = type;
    return this;
  }

  /**
   * Width of the image in Pixel (px) {@code [REQUIRED]}.
   */
  @JsonProperty(FIELD_WIDTH)
  public PESDKFileImage setWidth(Integer width) {
    // The same applies to width: the boxed Integer accepts null, and a null width is left out when
    // writing.
    this.width = width;
    return this;
  }

}
