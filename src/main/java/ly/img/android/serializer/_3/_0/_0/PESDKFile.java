/*
 * Root object of an editor document, read from and written to JSON by Jackson. It holds the
 * required version, image and operations, plus optional meta and asset library, and leaves null
 * members out of the output. Each setter returns the same instance, so a document can be built
 * with chained calls. Readers pull single operations back out with getOperation. getVersion's
 * result depends on meta, so set meta before the version is read.
 */
package ly.img.android.serializer._3._0._0;

import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.SemanticVersion;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"version", "meta", "image", "operations"})
public class PESDKFile {

    // Optional and null by default, so NON_NULL leaves it out of the output unless a document
    // supplies one.
    @JsonProperty("assetLibrary")
    public PESDKFileAssetLibrary assetLibrary = null;
    @JsonProperty(required = true, value = "image")
    public PESDKFileImage image;
    @JsonProperty(required = true, value = "operations")
    public List<PESDKFileOperation> operations = new ArrayList<>();
    @JsonProperty("meta")
    public PESDKFileMeta meta;
    @JsonProperty(required = true, value = "version")
    public String version;

    @JsonProperty("assetLibrary")
    public PESDKFileAssetLibrary getAssetLibrary() {
        return assetLibrary;
    }

    @JsonProperty("image")
    public PESDKFileImage getImage() {
        return image;
    }

    @JsonProperty("meta")
    public PESDKFileMeta getMeta() {
        return meta;
    }

    @Nullable
    public <T> T getOperation(Class<T> clazz) {
        // Linear scan in list order. The first entry whose tag class is identical to the requested
        // class wins, so a later entry of the same kind is never returned, and a subclass does not
        // match its superclass.
        for (PESDKFileOperation operation : operations) {
            // Null entries are skipped, not treated as an error.
            if (operation != null && operation.oneOf().clazz == clazz) {
                return (T) operation.getValue();
            }
        }
        // Reached for an empty list and whenever no tag matches.
        return null;
    }

    @JsonProperty("operations")
    public List<PESDKFileOperation> getOperations() {
        return operations;
    }

    // Reported version differs from the stored one: iOS files from 3.1.1 up to but not including
    // 3.5.0 are reported as "3.5.0", e.g. "3.2.0" becomes "3.5.0" while "3.5.1" passes through.
    // A file without meta is not taken as one from iOS. Throws if the version string cannot be parsed.
    @JsonProperty("version")
    public String getVersion() throws ParseException {
        // Parsing happens only inside this branch, so a malformed version on a non-iOS file is
        // returned unchanged and does not throw.
        if (meta != null && meta.getPlatform() == PESDKFileMeta.Platform.IOS) {
            SemanticVersion version = SemanticVersion.parse(this.version);
            SemanticVersion min = new SemanticVersion(3, 1, 1);
            SemanticVersion max = new SemanticVersion(3, 5, 0);

            // Worked example: 3.1.1 is >= min and < max, so it is reported as 3.5.0. 3.1.0 is
            // below min and 3.5.0 equals max, so both keep their stored string.
            if (version.compareTo(min) >= 0 && version.compareTo(max) < 0) {
                return "3.5.0";
            }
        }
        // This is the field again, since the parsed local went out of scope with the if block.
        return version;
    }

    @JsonProperty("assetLibrary")
    public PESDKFile setAssetLibrary(PESDKFileAssetLibrary assetLibrary) {
        this.assetLibrary = assetLibrary;
        return this;
    }

    @JsonProperty("image")
    public PESDKFile setImage(PESDKFileImage image) {
        this.image = image;
        return this;
    }

    @JsonProperty("meta")
    public PESDKFile setMeta(PESDKFileMeta meta) {
        this.meta = meta;
        return this;
    }

    @JsonProperty("operations")
    public PESDKFile setOperations(List<PESDKFileOperation> operations) {
        this.operations = operations;
        return this;
    }

    @JsonProperty("version")
    public PESDKFile setVersion(String version) {
        this.version = version;
        return this;
    }

}
