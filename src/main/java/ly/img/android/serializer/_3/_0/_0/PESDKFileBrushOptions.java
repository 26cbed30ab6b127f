/*
 * Options of a brush sprite: the list of drawn paths under the required key "paths".
 */
package ly.img.android.serializer._3._0._0;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder("paths")
public class PESDKFileBrushOptions {

    @JsonProperty(required = true, value = "paths")
    public List<PESDKFilePath> paths = new ArrayList<>();

    @JsonProperty("paths")
    public List<PESDKFilePath> getPaths() {
        return paths;
    }

    @JsonProperty("paths")
    public PESDKFileBrushOptions setPaths(List<PESDKFilePath> paths) {
        this.paths = paths;
        return this;
    }

}
