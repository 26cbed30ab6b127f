/*
 * Holds the list of sticker assets. It is bound to the JSON key "stickers" although the Java
 * member is named stickerAssets. The key is required on input, but the list has no default, so a
 * built object holds null until setStickerAssets is called.
 */
package ly.img.android.serializer._3._0._0;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder("assets")
public class PESDKFileAssets {

    @JsonProperty(required = true, value = "stickers")
    public List<PESDKFileStickerAsset> stickerAssets;

    @JsonProperty("stickers")
    public List<PESDKFileStickerAsset> getStickerAssets() {
        return stickerAssets;
    }

    @JsonProperty("stickers")
    public PESDKFileAssets setStickerAssets(List<PESDKFileStickerAsset> stickerAssets) {
        this.stickerAssets = stickerAssets;
        return this;
    }

}
