package com.renratro.android.obfuscated;

import com.facebook.internal.logging.ExternalLog;

import java.util.Collection;

/**
 * Hands back the monitoring logs that an earlier run left on disk.
 */
public interface PersistedLogSource {

    /**
     * Returns the stored logs, or an empty collection when none could be read.
     */
    Collection<ExternalLog> loadPersistedLogs();
}
