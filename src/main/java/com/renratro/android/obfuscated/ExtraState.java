package com.renratro.android.obfuscated;

import android.os.Parcelable;

/**
 * State that an export carries beside the editor's settings, handed on with the save settings.
 * The save operation tells it when the edit has been saved.
 */
public interface ExtraState extends Parcelable {

    /**
     * Called once the export has written the edited file, before the export is reported done.
     */
    void saveEdit();
}
