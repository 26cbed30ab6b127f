/*
 * Describes one JSON transform entry for the Jackson serializer: a start vector and an end vector,
 * plus optional dimensions, rotation, identifier and meta data. Jackson reads and writes the
 * values through the annotated getters and setters, and each setter returns the same instance so
 * that calls can be chained.
 */
package ly.img.android.serializer._3._0._0;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Null fields are left out of written JSON, and unknown keys in read JSON are skipped rather than
 * causing an error. The order list fixes the order of keys on output.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
  "start",
  "end",
  "dimensions",
  "rotation",
  "identifier",
  "useCropMask",
  "exportCropMask",
  "cropMaskColor",
  "meta"
})
public class PESDKFileTransformOptions {

  /**
   * (Required)
   */
  @JsonProperty(required = true, value = "start")
  public PESDKFileVector start;
  /**
   * (Required)
   */
  @JsonProperty(required = true, value = "end")
  public PESDKFileVector end;
  @JsonProperty("dimensions")
  public PESDKFileDimensions dimensions;
  @JsonProperty("rotation")
  public Double rotation;
  @JsonProperty("identifier")
  public String identifier;
  @JsonProperty("meta")
  public PESDKFileMetaData meta;

  /**
   * (Required)
   */
  @JsonProperty("start")
  public PESDKFileVector getStart() {
    return start;
  }

  /**
   * (Required)
   */
  @JsonProperty("start")
  public PESDKFileTransformOptions setStart(PESDKFileVector start) {
    this.start = start;
    // Returning this lets calls chain, e.g. new PESDKFileTransformOptions().setStart(a).setEnd(b).
    return this;
  }

  /**
   * (Required)
   */
  @JsonProperty("end")
  public PESDKFileVector getEnd() {
    return end;
  }

  /**
   * (Required)
   */
  @JsonProperty("end")
  public PESDKFileTransformOptions setEnd(PESDKFileVector end) {
    this.end = end;
    return this;
  }

  @JsonProperty("dimensions")
  public PESDKFileDimensions getDimensions() {
    return dimensions;
  }

  @JsonProperty("dimensions")
  public PESDKFileTransformOptions setDimensions(PESDKFileDimensions dimensions) {
    this.dimensions = dimensions;
    return this;
  }

  @JsonProperty("rotation")
  public Double getRotation() {
    return rotation;
  }

  // Takes a primitive double that is boxed into the field, so rotation cannot be cleared to null
  // through this setter; assign the field directly for that.
  @JsonProperty("rotation")
  public PESDKFileTransformOptions setRotation(double rotation) {
    this.rotation = rotation;
    return this;
  }

  @JsonProperty("identifier")
  public String getIdentifier() {
    return identifier;
  }

  @JsonProperty("identifier")
  public PESDKFileTransformOptions setIdentifier(String identifier) {
    this.identifier = identifier;
    return this;
  }

  @JsonProperty("meta")
  public PESDKFileMetaData getMeta() {
    return meta;
  }

  @JsonProperty("meta")
  public PESDKFileTransformOptions setMeta(PESDKFileMetaData meta) {
    this.meta = meta;
    return this;
  }

}
