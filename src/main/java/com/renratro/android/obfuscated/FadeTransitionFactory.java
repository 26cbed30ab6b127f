/*
 * Supplies Glide with transitions for Drawable loads. Images served from the memory cache appear
 * with no animation, and every other source gets one shared DrawableCrossFadeTransition built from
 * the stored duration and cross-fade flag. Builder collects those two settings, with a default of
 * 300 ms and crossFade false unless the field is assigned.
 */
package com.renratro.android.obfuscated;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.DrawableCrossFadeTransition;
import com.bumptech.glide.request.transition.NoTransition;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.transition.TransitionFactory;

public class FadeTransitionFactory implements TransitionFactory<Drawable> {
  public final int durationMillis;
  public final boolean crossFade;

  public DrawableCrossFadeTransition cachedTransition;

  public FadeTransitionFactory(int durationMillis, boolean crossFade) {
    this.durationMillis = durationMillis;
    this.crossFade = crossFade;
  }

  @Override
  public Transition<Drawable> build(DataSource dataSource, boolean isFirstResource) {
    // isFirstResource is not used; only the data source chooses the transition.
    return dataSource == DataSource.MEMORY_CACHE ? NoTransition.<Drawable>get() : getOrCreateTransition();
  }

  public final Transition<Drawable> getOrCreateTransition() {
    // Created on the first load that does not come from the memory cache, then reused, since the
    // duration and flag are final.
    if (cachedTransition == null) {
      cachedTransition = new DrawableCrossFadeTransition(durationMillis, crossFade);
    }
    return cachedTransition;
  }

  /**
   * A factory class that produces an {@link FadeTransitionFactory} that either does or does not
   * apply the cross fade animation
   */
  public static class Builder {
    public final int durationMillis;
    public boolean crossFade;

    /**
     * Delegates with a default duration of 300 milliseconds.
     */
    public Builder() {
      this(300);
    }

    public Builder(int durationMillis) {
      this.durationMillis = durationMillis;
    }

    /**
     * Creates a factory with this builder's duration and cross fade setting.
     */
    public FadeTransitionFactory build() {
      return new FadeTransitionFactory(durationMillis, crossFade);
    }

  }
}
