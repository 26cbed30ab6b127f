/*
 * Holds one instance per process, created on the first getInstance call. stop disables and drops
 * its listener, and a second stop does nothing because the listener is then null.
 */
package ly.img.android.pesdk.utils;

import androidx.annotation.Nullable;

import android.view.OrientationEventListener;

/**
 * The device orientation sensor the editor shares between its screens. The editor stops it
 * while it is not shown.
 */
public class OrientationSensor {

    @Nullable
    private static OrientationSensor instance;

    @Nullable
    private OrientationEventListener listener;

    /**
     * Synchronized, so two threads calling at once still get the same instance.
     */
    public static synchronized OrientationSensor getInstance() {
        if (instance == null) {
            instance = new OrientationSensor();
        }
        return instance;
    }

    /**
     * Stops listening to the device orientation.
     */
    public synchronized void stop() {
        if (listener != null) {
            listener.disable();
            listener = null;
        }
    }
}
