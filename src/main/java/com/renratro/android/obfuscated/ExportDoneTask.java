/*
 * As a ThreadUtils.MainThreadRunnable, the task is meant to run on the main thread. It finishes
 * the export's ProgressState first and only then calls the callback, if there is one, with the
 * state handler and both URIs.
 */
package com.renratro.android.obfuscated;

import android.net.Uri;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.backend.model.state.SaveSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Reports an export of the given save settings that was rendered without a preview: on the main
 * thread, the export's progress is finished and the callback gets the source and the written
 * result.
 */
public class ExportDoneTask extends ThreadUtils.MainThreadRunnable {

    private final SaveSettings.ExportCallback callback;
    private final StateHandler stateHandler;
    private final Uri sourceUri;
    private final Uri resultUri;

    public ExportDoneTask(SaveSettings saveSettings, SaveSettings.ExportCallback callback,
                          StateHandler stateHandler, Uri sourceUri, Uri resultUri) {
        this.callback = callback;
        this.stateHandler = stateHandler;
        this.sourceUri = sourceUri;
        this.resultUri = resultUri;
    }

    @Override
    public void run() {
        // Finished before the callback, so a callback that reads the progress already sees the
        // export as ended.
        stateHandler.getStateModel(ProgressState.class).finishExport();
        if (callback != null) {
            callback.onExportDone(stateHandler, sourceUri, resultUri);
        }
    }
}
