/*
 * Keeps the ordered list of sprites for a sprite operation under the single JSON key sprites, with
 * a null-skipping add method for building it up.
 */
package ly.img.android.serializer._3._0._0;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder("sprites")
@JsonIgnoreProperties(ignoreUnknown = true)
public class PESDKFileSpriteOptions {

    /**
     * Starts empty, so addSprite can append straight away.
     */
    @JsonProperty(value = "sprites", required = true)
    public List<PESDKFileSprite> sprites = new ArrayList<PESDKFileSprite>();

    public PESDKFileSpriteOptions addSprite(PESDKFileSprite sprite) {
        // Skips null, which PESDKFileSprite.fromValue returns for input it cannot match, so
        // sprites added this way are never null.
        if (sprite != null) {
            sprites.add(sprite);
        }
        return this;
    }

    /**
     * 
     * @return
     *     The sprites
     */
    @JsonProperty("sprites")
    public List<PESDKFileSprite> getSprites() {
        return sprites;
    }

    /**
     * 
     * @param sprites
     *     The sprites
     */
    @JsonProperty("sprites")
    public PESDKFileSpriteOptions setSprites(List<PESDKFileSprite> sprites) {
        // Replaces the list with the caller's own reference rather than a copy.
        this.sprites = sprites;
        return this;
    }


}
