/*
 * Describes one drawn path as a brush plus an ordered list of vector points, mapped to and from
 * JSON with keys brush then points. Null fields are omitted on write and unknown keys are ignored
 * on read; setters return this for chaining.
 */
package ly.img.android.serializer._3._0._0;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "brush",
    "points"
})
@JsonIgnoreProperties(ignoreUnknown=true)
public class PESDKFilePath {

    @JsonProperty(value = "brush", required = true)
    public PESDKFileBrushFace brush;
    @JsonProperty(value = "points", required = true)
    public List<PESDKFileVector> points = new ArrayList<PESDKFileVector>();

    /**
     * 
     * @return
     *     The brush
     */
    @JsonProperty("brush")
    public PESDKFileBrushFace getBrush() {
        return brush;
    }

    /**
     * 
     * @return
     *     The points
     */
    @JsonProperty("points")
    public List<PESDKFileVector> getPoints() {
        return points;
    }

    /**
     * 
     * @param brush
     *     The brush
     */
    @JsonProperty("brush")
    public PESDKFilePath setBrush(PESDKFileBrushFace brush) {
        this.brush = brush;
        return this;
    }

    /**
     * 
     * @param points
     *     The points
     */
    @JsonProperty("points")
    public PESDKFilePath setPoints(List<PESDKFileVector> points) {
        // Stores the caller's list reference itself, so later changes made through that list show
        // up in this path.
        this.points = points;
        return this;
    }

}
