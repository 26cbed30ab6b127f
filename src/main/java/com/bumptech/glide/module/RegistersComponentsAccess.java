package com.bumptech.glide.module;

/**
 * Opens Glide's package-private {@link RegistersComponents} to the copied module types in
 * com.renratro.android.obfuscated: a module that adds its loaders, decoders and encoders to
 * Glide's registry when Glide is built.
 */
public interface RegistersComponentsAccess extends RegistersComponents {
}
