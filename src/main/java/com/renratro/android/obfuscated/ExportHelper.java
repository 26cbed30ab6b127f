/*
 * export asks the editor's SaveSettings to export and passes it a callback. The callback builds an
 * EXPORT_DONE result with the product, both images and a dump of the settings, sends it as a
 * broadcast whose action is the broadcast name, and then finishes the activity.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.EditorSDKResult;
import ly.img.android.pesdk.backend.model.state.SaveSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * Exports for an editor whose result goes out as a broadcast: the export runs, then the result
 * is sent under the broadcast name and the editor closes. Without a broadcast name the editor
 * exports and sets its activity result itself, and nothing happens here.
 */
public final class ExportHelper {

    private ExportHelper() {
    }

    public static void export(@NonNull final Activity activity, @NonNull StateHandler stateHandler,
                              @Nullable final String broadcastName, @Nullable final String broadcastPermission) {
        if (broadcastName == null) {
            return;
        }
        SaveSettings saveSettings = stateHandler.getStateModel(SaveSettings.class);
        saveSettings.export((SaveSettings.ExportCallback) (state, sourceUri, resultUri) -> {
            EditorSDKResult.Builder result = new EditorSDKResult.Builder(EditorSDKResult.Status.EXPORT_DONE);
            result.setProduct(state.getProduct());
            result.setSourceImage(sourceUri);
            result.setResultImage(resultUri);
            result.setSettingsList(state.createSettingsListDump());
            Intent intent = result.getIntent();
            intent.setAction(broadcastName);
            // Only receivers that hold broadcastPermission get the result; a null permission lets
            // any receiver have it. The activity finishes right after, so the result is sent
            // before the editor closes.
            activity.sendBroadcast(intent, broadcastPermission);
            activity.finish();
        });
    }
}
