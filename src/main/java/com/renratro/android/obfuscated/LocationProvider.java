/*
 * Contract for a location source that can be started and stopped and that reports its last known
 * location.
 */
package com.renratro.android.obfuscated;

import android.location.Location;

public abstract class LocationProvider {
    public abstract Location getLastLocation();

    public abstract void start();

    public abstract void stop();
}
