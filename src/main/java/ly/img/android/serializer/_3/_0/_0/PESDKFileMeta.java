/*
 * Records which platform and version produced a file and when, under the JSON keys platform,
 * version and createdAt. The time is kept as a string: setCreatedAt formats a Date into it and
 * getCreatedAtDate parses it back. getCreatedAtDate is marked JsonIgnore, so it adds no extra JSON
 * key. Platform maps lowercase JSON names to constants and falls back to ANDROID when the value is
 * null.
 */
package ly.img.android.serializer._3._0._0;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "platform",
        "version",
        "createdAt"
})
public class PESDKFileMeta {

    @JsonProperty(value = "platform", required = true)
    public Platform platform;
    @JsonProperty(value = "version", required = true)
    public String version;
    // Stored as text rather than as a Date, so the exact string read from a file is written back
    // unchanged unless setCreatedAt replaces it.
    @JsonProperty(value = "createdAt", required = true)
    @JsonFormat(shape = JsonFormat.Shape.STRING)
    public String createdAt;

    @JsonProperty("createdAt")
    public String getCreatedAt() {
        return createdAt;
    }

    @JsonProperty("platform")
    public Platform getPlatform() {
        return platform;
    }

    @JsonProperty("version")
    public String getVersion() {
        return version;
    }

    @JsonIgnore
    public Date getCreatedAtDate() {
        // Starts as the current time, and that is what the caller receives if parsing throws
        // ParseException. The exception is only printed.
        Date ret = new Date();
        try {
            // Each "Z" in the text is replaced by "+00:00" before parsing, so a UTC suffix becomes
            // a numeric offset that the zone letters of the pattern can read.
            ret = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").parse(createdAt.replace("Z", "+00:00"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }


    @JsonProperty("createdAt")
    public PESDKFileMeta setCreatedAt(Date date) {
        // Formats in the default time zone with the US locale, and the Z pattern letter writes the
        // offset in the form +0100, with no colon.
        this.createdAt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US).format(date);
        return this;
    }

    @JsonProperty("platform")
    public PESDKFileMeta setPlatform(Platform platform) {
        this.platform = platform;
        return this;
    }

    @JsonProperty("version")
    public PESDKFileMeta setVersion(String version) {
        this.version = version;
        return this;
    }

    public enum Platform {

        /**
         * Each constant carries its lowercase JSON name, and toString returns that name, so output
         * always uses the lowercase form.
         */
        HTML_5("html5"),
        IOS("ios"),
        ANDROID("android");
        public final static Map<String, PESDKFileMeta.Platform> CONSTANTS = new HashMap<String, PESDKFileMeta.Platform>();

        static {
            for (PESDKFileMeta.Platform c : values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        public final String value;

        Platform(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return this.value;
        }

        @JsonCreator
        public static PESDKFileMeta.Platform fromValue(String value) {
            // The match ignores case: "IOS" and "ios" both give IOS. A null value gives ANDROID,
            // and any other unknown string throws IllegalArgumentException.
            PESDKFileMeta.Platform constant = value != null ? CONSTANTS.get(value.toLowerCase()) : ANDROID;
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

}
