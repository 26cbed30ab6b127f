/*
 * Adapter from PersonaNameDialog's listener to ExplorePeopleItemActivity: both dialog answers lead
 * to the same updateToolbar call, so the title is redrawn whichever the user chose.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import com.renratro.android.mediabackup.vault.activity.ExplorePeopleItemActivity;

/**
 * Answers the name dialog opened from a person's title: whether a name was saved or put off, the
 * title is drawn again from the person's current name.
 */
public class NameEditCallback implements PersonaNameDialog.Listener {

    public final ExplorePeopleItemActivity activity;

    public NameEditCallback(@NonNull ExplorePeopleItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMaybeLater() {
        activity.updateToolbar();
    }

    @Override
    public void onDone() {
        activity.updateToolbar();
    }
}
