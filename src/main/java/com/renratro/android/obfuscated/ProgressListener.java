package com.renratro.android.obfuscated;

import com.bumptech.glide.module.RegistersComponentsAccess;

/**
 * Glide's component registration under the name the copied {@link LegacyTaskListener} extends:
 * with {@link TaskListener} (Glide's options) it makes up Glide's module type.
 */
public interface ProgressListener extends RegistersComponentsAccess
{
}
