/*
 * Parses a success body with Gson straight from the stream, read as UTF-8, into a list of
 * categories; error responses are handled by ResponseHandler.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.mediabackup.vault.model.ImageOptimizationInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the storage optimisation results: a JSON array with one ImageOptimizationInfo per
 * category, such as blurry or similar photos. An empty body or a JSON null reads as an empty
 * list, which the optimise screens show as nothing to clean up.
 */
public class ImageOptimizationHandler extends ResponseHandler<List<ImageOptimizationInfo>> {

    @Override
    public List<ImageOptimizationInfo> handleSuccess(int statusCode, Header[] headers, InputStream responseStream) throws IOException {
        // The TypeToken subclass keeps the element type, which a plain List.class would lose, so
        // Gson builds ImageOptimizationInfo objects and not maps.
        List<ImageOptimizationInfo> results = new Gson().fromJson(
                new InputStreamReader(responseStream, StandardCharsets.UTF_8),
                new TypeToken<List<ImageOptimizationInfo>>() {}.getType());
        // Callers can iterate the result without a null check.
        return results != null ? results : new ArrayList<ImageOptimizationInfo>();
    }
}
