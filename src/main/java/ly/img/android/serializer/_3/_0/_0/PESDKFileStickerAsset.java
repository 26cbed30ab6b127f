/*
 * Describes a sticker asset by identifier, an optional display name and its image data: a required
 * raster and an optional svg version, mapped to and from JSON. Null fields are omitted on write
 * and unknown keys are ignored on read.
 */
package ly.img.android.serializer._3._0._0;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "identifier",
    "name",
    "raster"
})
@JsonIgnoreProperties(ignoreUnknown=true)
public class PESDKFileStickerAsset {

    @JsonProperty(value = "identifier", required = true)
    public String identifier;
    // Optional, and reachable from code only through this public field.
    @JsonProperty(value = "name")
    public String name;
    @JsonProperty(value = "raster", required = true)
    public PESDKFileAssetData raster;
    // Optional, and absent from the property order, so Jackson writes it after identifier, name
    // and raster.
    @JsonProperty(value = "svg")
    public PESDKFileAssetData svg;

    /**
     * 
     * @return
     *     The identifier
     */
    @JsonProperty("identifier")
    public String getIdentifier() {
        return identifier;
    }

    /**
     * 
     * @return
     *     The raster
     */
    @JsonProperty("raster")
    public PESDKFileAssetData getRaster() {
        return raster;
    }

    /**
     * 
     * @return
     *     The svg
     */
    @JsonProperty("svg")
    public PESDKFileAssetData getSvg() {
        return svg;
    }

    /**
     * 
     * @param identifier
     *     The identifier
     */
    @JsonProperty("identifier")
    public PESDKFileStickerAsset setIdentifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    /**
     * 
     * @param raster
     *     The raster
     */
    @JsonProperty("raster")
    public void setRaster(PESDKFileAssetData raster) {
        // Returns nothing, unlike setIdentifier, so it cannot be part of a chain of calls.
        this.raster = raster;
    }

    /**
     *
     * @param svg
     *     The svg
     */
    @JsonProperty("svg")
    public void setSvg(PESDKFileAssetData svg) {
        this.svg = svg;
    }

}
