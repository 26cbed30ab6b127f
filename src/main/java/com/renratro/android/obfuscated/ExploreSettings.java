/*
 * Holds process-wide flags kept only in memory: enabled, visible, and whether the no-network popup
 * was shown. Callers reach them through one lazily created shared instance, so every value resets
 * when the process restarts.
 */
package com.renratro.android.obfuscated;

public class ExploreSettings {
  public static ExploreSettings instance;
  public boolean enabled;
  public boolean visible;
  /**
   * Whether the no-network popup that closes itself was already shown in this process; it is
   * shown at most once until the app restarts.
   */
  public boolean noNetworkPopupShown;

  /**
   * Synchronized so two threads making the first call at once cannot each create their own
   * instance.
   */
  public static synchronized ExploreSettings getInstance() {
    if (instance == null) {
      instance = new ExploreSettings();
    }
    return instance;
  }

  public boolean getEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public boolean getVisible() {
    return visible;
  }

  public boolean isNoNetworkPopupShown() {
    return noNetworkPopupShown;
  }

  public void setNoNetworkPopupShown(boolean noNetworkPopupShown) {
    this.noNetworkPopupShown = noNetworkPopupShown;
  }
}
