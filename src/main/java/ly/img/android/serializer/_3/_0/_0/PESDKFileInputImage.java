/*
 * Holds one input image for Jackson to read and write as a JSON object with the keys type, data,
 * width and height, in that order. Fields that are null are left out of the output, and unknown
 * keys in the input are skipped. Width and height are marked required, while type and data are
 * not.
 */
package ly.img.android.serializer._3._0._0;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "type",
        "data",
        "width",
        "height"
})
public class PESDKFileInputImage {

    @JsonProperty("type")
    public String type;
    // Jackson writes a byte array as a base64 string and decodes such a string back into bytes, so
    // this field holds the raw image bytes, not the base64 text.
    @JsonProperty("data")
    @JsonPropertyDescription("A base64 representation of the input image")
    public byte[] data;
    @JsonProperty(value = "width", required = true)
    public Integer width;
    @JsonProperty(value = "height", required = true)
    public Integer height;


    @JsonProperty("data")
    public byte[] getData() {
        return data;
    }

    @JsonProperty("height")
    public Integer getHeight() {
        return height;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("width")
    public Integer getWidth() {
        return width;
    }

    // These setters return void, unlike the chaining setters of the other file classes, so calls
    // on this class cannot be chained.
    @JsonProperty("data")
    public void setData(byte[] data) {
        this.data = data;
    }

    @JsonProperty("height")
    public void setHeight(Integer height) {
        this.height = height;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

    @JsonProperty("width")
    public void setWidth(Integer width) {
        this.width = width;
    }

}
