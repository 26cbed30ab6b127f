package com.renratro.android.obfuscated;

import com.renratro.android.mediabackup.vault.R;

/**
 * Keys under which handlers for system broadcasts are kept in the {@link ListenerRegistry}. They
 * are the same resource ids the application registers its handlers with.
 */
public final class HandlerType
{
    /**
     * Handlers told when the app has been upgraded.
     */
    public static final int app_upgrade_handler = R.id.app_upgrade_handler;

    /**
     * Handlers told when the network connection changes.
     */
    public static final int network_changed_handler = R.id.network_changed_handler;

    /**
     * Handlers told when the battery level or the charging state changes.
     */
    public static final int battery_changed_handler = R.id.battery_changed_handler;
}
