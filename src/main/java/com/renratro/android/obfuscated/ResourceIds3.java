/*
 * Holds the resource id of the known SD card paths resource as a fixed integer constant.
 */
package com.renratro.android.obfuscated;

public final class ResourceIds3 {
    public static final int known_sd_card_paths = 2130903054;
}
