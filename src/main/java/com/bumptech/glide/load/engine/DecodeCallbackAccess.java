package com.bumptech.glide.load.engine;

/**
 * Opens Glide's package-private decode callback to the copied load path in
 * com.renratro.android.obfuscated, so it can hand a callback on to {@link DecodePath}. The callback
 * gets each decoded resource before it is transcoded.
 *
 * @param <ResourceType> The type of the decoded resource.
 */
public interface DecodeCallbackAccess<ResourceType> extends DecodePath.DecodeCallback<ResourceType> {
}
