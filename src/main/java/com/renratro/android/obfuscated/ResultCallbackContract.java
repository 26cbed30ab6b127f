package com.renratro.android.obfuscated;

import com.bumptech.glide.manager.ConnectivityMonitor;

/**
 * Glide's connectivity monitor under the name the copied {@link ResourceFactory} builds: it follows
 * the device's connectivity while its owner is started and reports each change to its callback.
 */
public interface ResultCallbackContract extends ConnectivityMonitor
{
    /**
     * Glide's connectivity listener: told whether the device is connected after each change.
     */
    interface ResultCallback extends ConnectivityMonitor.ConnectivityListener
    {
    }
}
