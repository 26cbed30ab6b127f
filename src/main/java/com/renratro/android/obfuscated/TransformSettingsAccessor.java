/*
 * Delivers the source info load event to TransformSettings on the thread that fires it, since
 * nothing is listed for the main thread. When the event fires, each listener fits its crop to the
 * aspect, and add catches up a listener registered after the event was already active.
 */
package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_LoadState_SOURCE_INFO;
import ly.img.android.pesdk.backend.model.state.TransformSettings;

/**
 * Fits the crop to a fixed aspect once the source, and so the image size, is loaded.
 */
@Deprecated
public class TransformSettingsAccessor extends ListenerHandler implements $EventCall_LoadState_SOURCE_INFO.Synchrony<TransformSettings> {

    public static final String[] synchronyEvents = new String[]{"LoadState.SOURCE_INFO"};
    public static final String[] mainThreadEvents = new String[0];

    @Override
    public String[] getPrimaryEvents() {
        return synchronyEvents;
    }

    @Override
    public String[] getSecondaryEvents() {
        return mainThreadEvents;
    }

    // One added after the source was loaded gets it at once.
    @Override
    public synchronized void add(Object object) {
        TransformSettings listener = (TransformSettings) object;
        super.add(listener);
        if (activeEvents.contains("LoadState.SOURCE_INFO")) {
            // Runs on the caller of add, under the handler's lock, not on the event's thread.
            listener.fitCropToAspect();
        }
    }

    @Override
    public void c0(TransformSettings listener) {
        listener.fitCropToAspect();
    }
}
