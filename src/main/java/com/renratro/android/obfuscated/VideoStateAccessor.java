/*
 * Relays the SOURCE_INFO load-state event to VideoState listeners by calling q() on each one. c0
 * makes that call when the event fires, and add makes it for a listener that joins afterwards. The
 * event is in the synchrony list, and the main-thread list is empty.
 */
package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_LoadState_SOURCE_INFO;
import ly.img.android.pesdk.backend.model.state.VideoState;

/**
 * A newly loaded source starts at presentation time 0.
 */
@Deprecated
public class VideoStateAccessor extends ListenerHandler implements $EventCall_LoadState_SOURCE_INFO.Synchrony<VideoState> {

    /**
     * getPrimaryEvents hands out this array, and add checks for the same string, so the two must
     * match.
     */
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
        VideoState listener = (VideoState) object;
        super.add(listener);
        // When activeEvents already holds the event, the new listener gets its q() call here
        // instead of waiting for the next firing.
        if (activeEvents.contains("LoadState.SOURCE_INFO")) {
            listener.q();
        }
    }

    @Override
    public void c0(VideoState listener) {
        listener.q();
    }
}
