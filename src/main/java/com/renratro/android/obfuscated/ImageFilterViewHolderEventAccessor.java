/*
 * Connects filter list view holders to the editor's state events: a holder added here gets the
 * intensity once when it registers, if that event is active, and N0 delivers each later change on
 * the main thread.
 */
package com.renratro.android.obfuscated;

import ly.img.android.events.$EventCall_FilterSettings_INTENSITY;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.ui.viewholder.ImageFilterViewHolder;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Shows the filter intensity in the filter list's entries: an entry in the window shows it at once
 * and again whenever it changes.
 */
@Deprecated
public class ImageFilterViewHolderEventAccessor extends ListenerHandler implements $EventCall_FilterSettings_INTENSITY.MainThread<ImageFilterViewHolder> {

    /**
     * No events are delivered on the posting thread; the intensity event is delivered only on the
     * main thread.
     */
    public static final String[] synchronyEvents = new String[0];
    public static final String[] mainThreadEvents = new String[]{"FilterSettings.INTENSITY"};

    @Override
    public String[] getPrimaryEvents() {
        return synchronyEvents;
    }

    @Override
    public String[] getSecondaryEvents() {
        return mainThreadEvents;
    }

    @Override
    public synchronized void add(Object object) {
        final ImageFilterViewHolder holder = (ImageFilterViewHolder) object;
        super.add(holder);
        // activeEvents, from ListenerHandler, tells whether the intensity event is in use; when it
        // is not, no first update is posted.
        if (activeEvents.contains("FilterSettings.INTENSITY")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    holder.onValueChanged(getStateModel(FilterSettings.class));
                }
            });
        }
    }

    @Override
    public void N0(ImageFilterViewHolder holder) {
        holder.onValueChanged(getStateModel(FilterSettings.class));
    }
}
