/*
 * Recognises and opens files in the app's asset folder, and turns the image references of
 * serialized edits into readable uris. isAssetResource checks the scheme and first path segment,
 * and the path and descriptor methods build on that check. parse returns a real uri as it is;
 * Base64 data is written once into a cache file named by its hash, so repeat calls reuse that
 * file.
 */
package com.renratro.android.obfuscated;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Uris that point into the app's asset folder, in the platform form
 * {@code file:///android_asset/<path>}, and the embedded image data of serialized edits.
 */
public final class AssetResources {

    /**
     * The first path segment that marks a file uri as an asset uri.
     */
    private static final String ASSET_SEGMENT = "android_asset";

    private AssetResources() {
    }

    /**
     * @return true if the uri points into the asset folder
     */
    public static boolean isAssetResource(@NonNull Uri uri) {
        List<String> segments = uri.getPathSegments();
        return "file".equals(uri.getScheme()) && segments.size() > 1 && ASSET_SEGMENT.equals(segments.get(0));
    }

    /**
     * Returns the path inside the asset folder, the form AssetManager.open takes.
     *
     * @throws IllegalArgumentException if the uri is no asset uri
     */
    @NonNull
    public static String getAssetResourcePath(@NonNull Uri uri) {
        if (!isAssetResource(uri)) {
            throw new IllegalArgumentException("Not an asset uri: " + uri);
        }
        List<String> segments = uri.getPathSegments();
        return android.text.TextUtils.join("/", segments.subList(1, segments.size()));
    }

    /**
     * Opens the asset an asset uri points to. Only uncompressed assets can be opened this way.
     *
     * @throws IllegalArgumentException if the uri is no asset uri or the asset cannot be opened
     */
    @NonNull
    public static AssetFileDescriptor getAssetResourceFileDescriptor(@NonNull Uri uri) {
        String path = getAssetResourcePath(uri);
        try {
            // openFd throws an IOException for a compressed asset, and that is rethrown here as an
            // IllegalArgumentException.
            return AppContextHolder.getAppContext().getAssets().openFd(path);
        } catch (IOException e) {
            throw new IllegalArgumentException("Asset can not be opened: " + uri, e);
        }
    }

    /**
     * Turns the image reference of a serialized edit into a uri the decoders can read. A value
     * with a scheme is a uri already. Anything else is the image itself, Base64 encoded: it is
     * written once into the cache folder (named by its hash, so the same data gives the same
     * file) and the file uri is returned.
     *
     * @param data a uri string or Base64 image data
     * @return the uri of the image
     */
    @NonNull
    public static Uri parse(@NonNull String data) {
        // The Base64 alphabet has no colon, so a colon can only come from a uri scheme.
        if (data.indexOf(':') > 0) {
            return Uri.parse(data);
        }
        File folder = new File(AppContextHolder.getAppContext().getCacheDir(), "embedded_images");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The hash is taken over the Base64 text, so the same text always maps to the same file.
        // An existing file is reused without decoding the data again.
        File file = new File(folder, hash(data) + ".img");
        if (!file.exists()) {
            // DEFAULT accepts line breaks in the data. Malformed Base64 makes decode throw
            // IllegalArgumentException before any file is opened.
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            } catch (IOException e) {
                // A partly written file would be read as a broken image later.
                file.delete();
                throw new IllegalStateException("Embedded image can not be cached", e);
            }
        }
        return Uri.fromFile(file);
    }

    private static String hash(String data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Signum 1 reads the digest as a positive number. toString(16) drops leading zeros, so
            // a name can be shorter than 32 hex digits.
            return new BigInteger(1, digest.digest(data.getBytes())).toString(16);
        } catch (NoSuchAlgorithmException e) {
            // Without MD5, the string's hashCode is used instead; it is still the same for the
            // same text, so reuse of the cached file still works.
            return Integer.toHexString(data.hashCode());
        }
    }
}
