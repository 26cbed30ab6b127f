/*
 * Parses an editor licence file into fields that the licence checks read. fromFile splits the
 * outer object into the licence text and its signature. The constructor parses that text once and
 * keeps it unchanged in rawJson, so the signature can be checked against exactly what was signed.
 * The domains, products and features lists are lowered with Locale.ROOT when read, and the queries
 * lower their argument the same way, so every match ignores case. SemVersion parses version
 * strings such as the minimum SDK version.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ly.img.android.Feature;
import ly.img.android.IMGLYProduct;

/**
 * An editor licence as read from its file. The file is a JSON object with two members:
 * "license", the licence document as a JSON text, and "signature", the Base64 SHA256withRSA
 * signature of exactly that text. The document names the platform, the app package names
 * ("domains"), the products and features it grants, the minimum SDK version and an API token.
 * A file without a signature is an unsigned licence; see {@link LicenseVerifier}.
 */
public class PesdkLicense {

    @NonNull
    public final String rawJson;
    @Nullable
    public final String signature;
    @NonNull
    public final String platform;
    @Nullable
    public final String apiToken;
    @Nullable
    public final String minimumSdkVersion;
    @NonNull
    public final List<String> domains;
    @NonNull
    public final List<String> products;
    @NonNull
    public final List<String> features;

    public PesdkLicense(@NonNull String rawJson, @Nullable String signature) throws JSONException {
        this.rawJson = rawJson;
        this.signature = signature;
        JSONObject document = new JSONObject(rawJson);
        // A missing platform becomes the empty string rather than null, so this field is never
        // null.
        this.platform = document.optString("platform", "");
        // has() guards the read, so a licence without an API token still parses and the field is
        // left null.
        this.apiToken = document.has("api_token") ? document.getString("api_token") : null;
        this.minimumSdkVersion = document.has("minimum_sdk_version") ? document.getString("minimum_sdk_version") : null;
        this.domains = readList(document, "domains");
        this.products = readList(document, "products");
        this.features = readList(document, "features");
    }

    /**
     * Reads a licence file.
     *
     * @throws JSONException when the file or its licence document is not valid JSON
     */
    @NonNull
    public static PesdkLicense fromFile(@NonNull String fileContent) throws JSONException {
        JSONObject file = new JSONObject(fileContent);
        String signature = file.has("signature") ? file.getString("signature") : null;
        // getString throws JSONException when "license" is absent, so a file without licence text
        // is rejected; a missing signature only makes the licence unsigned.
        return new PesdkLicense(file.getString("license"), signature);
    }

    @NonNull
    public static List<String> readList(@NonNull JSONObject document, @NonNull String name) throws JSONException {
        List<String> values = new ArrayList<>();
        JSONArray array = document.optJSONArray(name);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                values.add(array.getString(i).toLowerCase(Locale.ROOT));
            }
        }
        return values;
    }

    @NonNull
    public String getRawJson() {
        return rawJson;
    }

    @Nullable
    public String getSignature() {
        return signature;
    }

    public boolean isUnsigned() {
        // An empty signature counts as none, so a file with "signature": "" is treated like one
        // without the member.
        return signature == null || signature.isEmpty();
    }

    @NonNull
    public String getPlatform() {
        return platform;
    }

    @Nullable
    public String getApiToken() {
        return apiToken;
    }

    /**
     * @param packageName the app's package name
     * @return true if the licence was issued for that package
     */
    public boolean isDomainAllowed(@NonNull String packageName) {
        // Case is ignored on both sides: a licence listing "com.example.app" allows
        // "COM.Example.App".
        return domains.contains(packageName.toLowerCase(Locale.ROOT));
    }

    public boolean hasProduct(@NonNull IMGLYProduct product) {
        // The enum constant's name, lowered, must appear in the products list; a constant ABC
        // matches "abc" or "Abc" in the file.
        return products.contains(product.name().toLowerCase(Locale.ROOT));
    }

    public boolean hasFeature(@NonNull Feature feature) {
        // Same rule as hasProduct, applied to the features list.
        return features.contains(feature.name().toLowerCase(Locale.ROOT));
    }

    /**
     * A version of the form major.minor.patch; missing parts count as 0. Unlike
     * {@link SemanticVersion#parse}, a suffix after '-' or '+' is not a version here.
     */
    public static class SemVersion extends SemanticVersion {

        public SemVersion(int major, int minor, int patch) {
            super(major, minor, patch);
        }

        /**
         * @throws ParseException when the text is empty or a part is not a number
         */
        @NonNull
        public static SemVersion parse(@Nullable String text) throws ParseException {
            // Null, empty and whitespace-only text all fail, with error offset 0.
            if (text == null || text.trim().isEmpty()) {
                throw new ParseException("Empty version", 0);
            }
            // split drops trailing empty parts, so "1.2." reads as 1.2.0. An empty middle part, as
            // in "1..2", fails as not a number.
            String[] parts = text.trim().split("\\.");
            if (parts.length > 3) {
                throw new ParseException("Version has more than three parts: " + text, 0);
            }
            // Parts that are not given stay 0: "4" gives 4.0.0 and "4.1" gives 4.1.0.
            int[] numbers = new int[3];
            int offset = 0;
            for (int i = 0; i < parts.length; i++) {
                try {
                    numbers[i] = Integer.parseInt(parts[i]);
                } catch (NumberFormatException e) {
                    throw new ParseException("Version part is not a number: " + text, offset);
                }
                // offset is where the next part starts in the trimmed text, counting its dot. For
                // "1.2.x" it goes 0, 2, 4, so the error points at the x.
                offset += parts[i].length() + 1;
            }
            return new SemVersion(numbers[0], numbers[1], numbers[2]);
        }
    }
}
