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
 * A frame sprite is defined by a identifier to the info/configuration of this sprite in the
 * config.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    // Type is written before options.
    PESDKFileFrameSprite.FIELD_TYPE,
    PESDKFileFrameSprite.FIELD_OPTIONS
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class PESDKFileFrameSprite {

  public static final String FIELD_TYPE = "type";
  public static final String FIELD_OPTIONS = "options";
  // Both options and type are required when reading.
  @JsonProperty(value = FIELD_OPTIONS, required = true)
  public PESDKFileFrameSpriteOptions options;

  /**
   * Describes the type of an sprite.
   */
  @JsonProperty(value = FIELD_TYPE, required = true)
  public Type type;

  /**
   * Creates an sprite with this {@link PESDKFileFrameSprite}.
   * <p>
   * The type of this {@link PESDKFileFrameSprite} is set to frame.
   *
   * @return a new sprite with this {@link PESDKFileFrameSprite}.
   */
  public PESDKFileSprite createSprite() {
    // setType sets this object's type to FRAME and returns this object, which is then wrapped as a
    // FRAME sprite.
    return new PESDKFileSprite(PESDKFileSprite.ONE_OF.FRAME, setType(Type.FRAME));
  }

  @JsonProperty(FIELD_OPTIONS)
  public PESDKFileFrameSpriteOptions getOptions() {
    return options;
  }

  /**
   * Describes the type of an sprite.
   */
  @JsonProperty(FIELD_TYPE)
  public Type getType() {
    return type;
  }

  @JsonProperty(FIELD_OPTIONS)
  public PESDKFileFrameSprite setOptions(PESDKFileFrameSpriteOptions options) {
    this.options = options;
    return this;
  }

  /**
   * Describes the type of an sprite.
   */
  @JsonProperty(FIELD_TYPE)
  public PESDKFileFrameSprite setType(Type type) {
    this.type = type;
    return this;
  }

  /**
   * Describes the type of an sprite.
   */
  public enum Type {

    /**
     * Frame sprite
     */
    FRAME("frame");
    public final String value;
    /**
     * Maps each JSON string to its constant and is filled once by the static block below.
     */
    public final static Map<String, Type> CONSTANTS = new HashMap<String, Type>();

    static {
      for (Type c : values()) {
        CONSTANTS.put(c.value, c);
      }
    }

    private Type(String value) {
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
     * Used when reading. Only the exact string "frame" is accepted; any other string, including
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
