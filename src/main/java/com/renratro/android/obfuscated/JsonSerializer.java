/*
 * Converts share models into org.json values recursively. Each key of an action or graph object
 * goes through toJsonValue. That method passes strings, booleans and common number types through
 * unchanged, maps null to JSONObject.NULL, hands image media to a converter supplied by the
 * caller, and recurses into nested graph objects and lists. Any other value type throws
 * IllegalArgumentException.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.Nullable;

import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphObject;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonSerializer {
    public static JSONObject toJsonObject(ShareOpenGraphAction jsonObjectSource, JsonConverter jsonConverter) throws JSONException {
        JSONObject json = new JSONObject();
        Iterator<String> iterator = jsonObjectSource.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            json.put(key, JsonSerializer.toJsonValue(jsonObjectSource.get(key), jsonConverter));
        }
        return json;
    }

    public static JSONObject toJsonObject(ShareOpenGraphObject jsonBundleSource, JsonConverter jsonConverter) throws JSONException {
        JSONObject json = new JSONObject();
        Iterator<String> iterator = jsonBundleSource.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            json.put(key, JsonSerializer.toJsonValue(jsonBundleSource.get(key), jsonConverter));
        }
        return json;
    }

    public static JSONArray toJsonArray(List list, JsonConverter jsonConverter) throws JSONException {
        JSONArray json = new JSONArray();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            json.put(JsonSerializer.toJsonValue(iterator.next(), jsonConverter));
        }
        return json;
    }

    public static Object toJsonValue(@Nullable Object object, JsonConverter jsonConverter) throws JSONException {
        if (object == null) {
            return JSONObject.NULL;
        }
        // Short and Byte are not listed, so they also reach the exception.
        if (object instanceof String || object instanceof Boolean || object instanceof Double || object instanceof Float || object instanceof Integer || object instanceof Long) {
            return object;
        }
        if (object instanceof ShareImageMedia) {
            if (jsonConverter != null) {
                return jsonConverter.convert((ShareImageMedia)object);
            }
            // Without a converter the value becomes Java null. JSONObject.put then drops that key,
            // while JSONArray.put stores a null entry.
            return null;
        }
        // Only graph objects recurse as nested objects; a nested ShareOpenGraphAction falls
        // through to the exception.
        if (object instanceof ShareOpenGraphObject) {
            return JsonSerializer.toJsonObject((ShareOpenGraphObject)object, jsonConverter);
        }
        if (object instanceof List) {
            return JsonSerializer.toJsonArray((List)object, jsonConverter);
        }
        throw new IllegalArgumentException("Invalid object found for JSON serialization: " + object.toString());
    }

    public static interface JsonConverter {
        public JSONObject convert(ShareImageMedia media);
    }

}
