/*
 * One embedded asset payload: a required data string plus an optional type. getType falls back to
 * "image/svg" when no type was given, so readers always get a type string. The setters return
 * nothing, so unlike most sibling classes they cannot be chained.
 */
package ly.img.android.serializer._3._0._0;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder("assets")
public class PESDKFileAssetData {

    @JsonProperty("type")
    public String type;
    @JsonProperty(required = true, value = "data")
    public String data;

    @JsonProperty("data")
    public String getData() {
        return data;
    }

    @JsonProperty("type")
    public String getType() {
        return type == null ? "image/svg" : type;
    }

    @JsonProperty("data")
    public void setData(String data) {
        this.data = data;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

}
