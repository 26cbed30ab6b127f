/*
 * Holds an optional string identifier as the only JSON key, identifier. Jackson leaves the key out
 * when it is null and ignores unknown keys in the input. The setter returns this for chaining.
 */
package ly.img.android.serializer._3._0._0;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "identifier"
})
public class PESDKFileMetaData {

    @JsonProperty(value = "identifier", required = false)
    public String identifier;

    @JsonProperty("identifier")
    public String getIdentifier() {
        return identifier;
    }

    @JsonProperty("identifier")
    public PESDKFileMetaData setIdentifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

}
