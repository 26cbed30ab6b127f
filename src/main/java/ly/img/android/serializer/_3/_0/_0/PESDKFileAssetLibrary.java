/*
 * Wraps the document's asset collection under the required key "assets". PESDKFile holds it as its
 * optional assetLibrary, and the setter returns the same instance for chaining.
 */
package ly.img.android.serializer._3._0._0;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder("assets")
public class PESDKFileAssetLibrary {

    @JsonProperty(required = true, value = "assets")
    public PESDKFileAssets assets;

    @JsonProperty("assets")
    public PESDKFileAssets getAssets() {
        return assets;
    }

    @JsonProperty("assets")
    public PESDKFileAssetLibrary setAssets(PESDKFileAssets assets) {
        this.assets = assets;
        return this;
    }

}
