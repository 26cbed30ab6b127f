/*
 * Caches one check Result per product in a singleton. resultFor fills the cache on first use, load
 * redoes it for the products in use, and enableProduct adds a product; all three lock the
 * instance. check reads the text with readLicense, parses it with PesdkLicense.fromFile and
 * verifies it. A read or parse failure gives an invalid result without a licence, while no licence
 * at all gives a valid trial result. isLicensed, hasFeature and hasWatermark all derive from the
 * cached result, so a new licenseKey or asset counts only after load.
 */
package ly.img.android;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.AppContextHolder;
import com.renratro.android.obfuscated.LicenseVerifier;
import com.renratro.android.obfuscated.PesdkLicense;
import com.renratro.android.obfuscated.PesdkUtils;
import com.renratro.android.obfuscated.StringIds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.EnumMap;
import java.util.EnumSet;

/**
 * The licence state of the editor products in this app. For each product in use the licence is
 * read from the asset named by the string resource imgly_pesdk_license_path (or
 * imgly_vesdk_license_path), or taken from {@link #licenseKey}, and checked by
 * {@link LicenseVerifier}.
 * <ul>
 * <li>No licence: the product runs as a trial; every feature is available and results carry the
 * watermark.</li>
 * <li>A licence that fails the check: no feature is available.</li>
 * <li>An unsigned licence that passes: its features are available, with the watermark.</li>
 * <li>A signed licence that passes: its features are available, without the watermark.</li>
 * </ul>
 */
public final class LicenseState {

    /**
     * Tag of every log line this class writes.
     */
    public static final String TAG = "IMGLY";

    /**
     * A licence file's content given in code; it takes the place of the photo editor's licence
     * asset.
     */
    @Nullable
    public static volatile String licenseKey;

    /**
     * A tag the app may set to name itself in the editor's logs.
     */
    @Nullable
    public static volatile String sdkTag;

    /**
     * Created when the class loads, so getInstance needs no lock.
     */
    private static final LicenseState INSTANCE = new LicenseState();

    /**
     * The photo editor is in use from the start; the video editor only after enableProduct.
     */
    private final EnumSet<IMGLYProduct> productsInUse = EnumSet.of(IMGLYProduct.PESDK);
    /**
     * A product with no entry has not been checked yet.
     */
    private final EnumMap<IMGLYProduct, Result> results = new EnumMap<>(IMGLYProduct.class);

    /**
     * The outcome of the check of one product's licence.
     */
    public static final class Result {
        /**
         * The licence, or null if the product has none.
         */
        @Nullable
        public final PesdkLicense license;
        /**
         * True for a trial or for a licence that passed verification.
         */
        public final boolean valid;
        @Nullable
        public final String errorMessage;

        public Result(@Nullable PesdkLicense license, boolean valid, @Nullable String errorMessage) {
            this.license = license;
            this.valid = valid;
            this.errorMessage = errorMessage;
        }
    }

    @NonNull
    public static LicenseState getInstance() {
        return INSTANCE;
    }

    /**
     * Reads and checks the licences of the products in use again.
     */
    public synchronized void load() {
        // Products not in use lose their result here and are checked again on their next resultFor
        // call.
        results.clear();
        for (IMGLYProduct product : productsInUse) {
            results.put(product, check(product));
        }
    }

    /**
     * Puts a product in use, so that its licence is read and checked too.
     */
    public synchronized void enableProduct(@NonNull IMGLYProduct product) {
        // EnumSet.add returns false for a product already in use, so a repeated call does no new
        // check.
        if (productsInUse.add(product)) {
            results.put(product, check(product));
        }
    }

    /**
     * @return true if the product has a signed licence that passed the check
     */
    public boolean isLicensed(@NonNull IMGLYProduct product) {
        Result result = resultFor(product);
        // An unsigned licence that passed, and a trial with no licence, both return false.
        return result.license != null && result.valid && !result.license.isUnsigned();
    }

    public boolean hasFeature(@NonNull IMGLYProduct product, @NonNull Feature feature) {
        Result result = resultFor(product);
        // Without a licence the result is valid for a trial, which grants every feature, or
        // invalid after a read or parse failure, which grants none.
        if (result.license == null) {
            return result.valid;
        }
        // The licence must have passed, and both licence.hasProduct and licence.hasFeature must
        // accept.
        return result.valid && result.license.hasProduct(product) && result.license.hasFeature(feature);
    }

    public boolean hasWatermark(@NonNull IMGLYProduct product) {
        // So trials and unsigned licences keep the watermark.
        return !isLicensed(product);
    }

    @NonNull
    public synchronized Result resultFor(@NonNull IMGLYProduct product) {
        Result result = results.get(product);
        // The first use checks the licence synchronously, reading assets while the lock is held.
        if (result == null) {
            result = check(product);
            results.put(product, result);
        }
        return result;
    }

    @NonNull
    public static Result check(@NonNull IMGLYProduct product) {
        String licenseText;
        try {
            licenseText = readLicense(product);
        } catch (IOException e) {
            Log.e(TAG, "The " + product + " licence can not be read: " + e.getMessage());
            // The exception's message also becomes the result's errorMessage.
            return new Result(null, false, e.getMessage());
        }
        if (licenseText == null) {
            Log.w(TAG, "No " + product + " licence found; the editor runs as a trial with a watermark.");
            // Having no licence counts as valid, so every feature works, while isLicensed stays
            // false and the watermark stays.
            return new Result(null, true, null);
        }
        PesdkLicense license;
        try {
            // Text that isn't valid JSON gives an invalid result with no licence, so every feature
            // is denied.
            license = PesdkLicense.fromFile(licenseText);
        } catch (org.json.JSONException e) {
            Log.e(TAG, "The " + product + " licence is not valid JSON: " + e.getMessage());
            return new Result(null, false, e.getMessage());
        }
        // A new verifier is made for every check.
        LicenseVerifier.VerificationResult verification = new LicenseVerifier().verify(license);
        if (!verification.isValid()) {
            Log.e(TAG, "The " + product + " licence was refused: " + verification.getErrorMessage());
        }
        // The licence is kept even when refused, so callers can read it; with valid false every
        // feature is still denied.
        return new Result(license, verification.isValid(), verification.getErrorMessage());
    }

    /**
     * @return the licence file content, or null if the product has no licence
     * @throws IOException when a licence asset is named but can not be read
     */
    @Nullable
    public static String readLicense(@NonNull IMGLYProduct product) throws IOException {
        // licenseKey replaces only the photo editor's asset; the video editor always reads its own
        // asset.
        if (product == IMGLYProduct.PESDK && licenseKey != null) {
            return licenseKey;
        }
        // Falls back to the holder's context when PesdkUtils has none.
        Context context = PesdkUtils.appContext != null ? PesdkUtils.appContext : AppContextHolder.getAppContext();
        int pathId = product == IMGLYProduct.PESDK ? StringIds.imgly_pesdk_license_path : StringIds.imgly_vesdk_license_path;
        String path;
        try {
            // getString throws Resources.NotFoundException when the app lacks this string
            // resource.
            path = context.getString(pathId);
        } catch (Resources.NotFoundException e) {
            // The app declares no licence path for this product.
            return null;
        }
        // Only the top level of the assets is listed, so the path must be a top-level file name to
        // be found.
        String[] assetNames = context.getAssets().list("");
        boolean present = false;
        // A null listing counts as no licence.
        if (assetNames != null) {
            for (String name : assetNames) {
                if (name.equals(path)) {
                    present = true;
                    break;
                }
            }
        }
        if (!present) {
            return null;
        }
        // Opened only after the name was found, so a missing file reads as no licence rather than
        // an IOException.
        InputStream stream = context.getAssets().open(path);
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // Reads 4096 bytes at a time until read returns -1 at the end of the stream.
            byte[] chunk = new byte[4096];
            int read;
            while ((read = stream.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            // Decoded as UTF-8 whatever the platform's default charset is.
            return new String(buffer.toByteArray(), Charset.forName("UTF-8"));
        } finally {
            // Closed in finally, so a failed read still releases the asset.
            stream.close();
        }
    }
}
