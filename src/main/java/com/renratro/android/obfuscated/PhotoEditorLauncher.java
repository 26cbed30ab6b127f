/*
 * Starts the photo editor activity for one image from a given activity. launch builds a settings
 * list that keeps the source and saves a new output only when needed, attaches it to the intent,
 * and starts the editor for a result. The opening activity must handle onActivityResult for
 * REQUEST_CODE itself. This class keeps no state beyond that activity.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.SaveSettings;
import ly.img.android.pesdk.ui.activity.ImgLyIntent;
import ly.img.android.pesdk.ui.activity.PhotoEditorActivity;

/**
 * Opens a photo in the photo editor. The editor hands its result back to the activity that opened
 * it, under REQUEST_CODE.
 */
public class PhotoEditorLauncher {

    /**
     * The activity's onActivityResult matches on this value, so it must differ from any other
     * request code that activity uses.
     */
    public static final int REQUEST_CODE = 1;

    public final Activity activity;

    public PhotoEditorLauncher(@NonNull Activity activity) {
        this.activity = activity;
    }

    /**
     * @param uri a content uri the editor may read; the photo there is never deleted by the
     *            editor, which saves its result as a new image
     */
    public void launch(@NonNull Uri uri) {
        SettingsList settingsList = new SettingsList();
        settingsList.getSettings(LoadSettings.class).setSourceAndDeleteProtection(uri, true);
        // Only an edit with changes is saved, as a new image beside the photo; without changes the
        // editor hands the photo back.
        settingsList.getSettings(SaveSettings.class)
                .setSavePolicy(SaveSettings.SavePolicy.KEEP_SOURCE_AND_CREATE_OUTPUT_IF_NECESSARY);

        Intent intent = new Intent(activity, PhotoEditorActivity.class);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ImgLyIntent.fromIntent(intent, PhotoEditorActivity.class).setSettings(settingsList);
        // The result returns to the stored activity, not to a fragment, even when a fragment
        // called launch.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
