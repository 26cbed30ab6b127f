/*
 * Holds the settings of a frame sprite: a required identifier into the config, plus optional
 * alpha, size and tint color. Jackson reads and writes them under the listed keys and ignores
 * unknown keys when reading. Fields still null are left out of the output, so each optional value
 * appears in the JSON only once it has been set.
 */
package ly.img.android.serializer._3._0._0;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * NON_NULL means an unset alpha, size or tintColor produces no key at all rather than a null
 * entry.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    PESDKFileFrameSpriteOptions.FIELD_IDENTIFIER,
    PESDKFileFrameSpriteOptions.FIELD_SIZE,
    PESDKFileFrameSpriteOptions.FIELD_ALPHA,
    PESDKFileFrameSpriteOptions.FIELD_TINT_COLOR
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class PESDKFileFrameSpriteOptions {

  public static final String FIELD_IDENTIFIER = "identifier";
  public static final String FIELD_SIZE = "size";
  public static final String FIELD_ALPHA = "alpha";
  public static final String FIELD_TINT_COLOR = "tintColor";

  /**
   * The frame identifier to describe the frame info from the config
   * {@code [REQUIRED]}.
   */
  @JsonProperty(value = FIELD_IDENTIFIER, required = true)
  public String identifier;
  // Not marked required, so a missing "alpha" key on input just leaves this null.
  @JsonProperty(FIELD_ALPHA)
  public Double alpha;
  @JsonProperty(FIELD_SIZE)
  public Double size;
  @JsonProperty(FIELD_TINT_COLOR)
  public PESDKFileSuperColor tintColor;

  @JsonProperty(FIELD_ALPHA)
  public Double getAlpha() {
    return alpha;
  }

  /**
   * The frame identifier to describe the frame info from the config
   * {@code [REQUIRED]}.
   */
  @JsonProperty(FIELD_IDENTIFIER)
  public String getIdentifier() {
    return identifier;
  }

  @JsonProperty(FIELD_SIZE)
  public Double getSize() {
    return size;
  }

  @JsonProperty(FIELD_TINT_COLOR)
  public PESDKFileSuperColor getTintColor() {
    return tintColor;
  }

  // Takes a primitive double, so this setter cannot clear alpha back to null; only assigning the
  // field directly can.
  @JsonProperty(FIELD_ALPHA)
  public PESDKFileFrameSpriteOptions setAlpha(double alpha) {
    this.alpha = alpha;
    return this;
  }

  /**
   * The frame identifier to describe the frame info from the config
   * {@code [REQUIRED]}.
   */
  @JsonProperty(FIELD_IDENTIFIER)
  public PESDKFileFrameSpriteOptions setIdentifier(String identifier) {
    this.identifier = identifier;
    return this;
  }

  @JsonProperty(FIELD_SIZE)
  public PESDKFileFrameSpriteOptions setSize(double size) {
    this.size = size;
    return this;
  }

  // Stores the given reference as is, and null removes the key from the output.
  @JsonProperty(FIELD_TINT_COLOR)
  public PESDKFileFrameSpriteOptions setTintColor(PESDKFileSuperColor tintColor) {
    this.tintColor = tintColor;
    return this;
  }

}
