/*
 * Exposes the notification accent colour id of the vault R class under a fixed name.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.mediabackup.vault.R;

/**
 * Color resources the sync notification is tinted with.
 */
public final class ColorResources {

    public static final int notification_accent_color = R.color.notification_accent_color;

    private ColorResources() {
    }
}
