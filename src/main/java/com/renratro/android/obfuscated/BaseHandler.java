/*
 * Base for task listeners that report themselves enabled and ignore GlideBuilder events unless a
 * subclass overrides these methods.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

public abstract class BaseHandler extends BaseTask implements TaskListener {

  public boolean isEnabled() {
    return true;
  }

  @Override
  public void onEvent(@NonNull Context context, @NonNull com.bumptech.glide.GlideBuilder event) {
  }
}
