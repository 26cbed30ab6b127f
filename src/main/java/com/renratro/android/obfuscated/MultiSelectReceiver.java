/*
 * Dismisses the held MultiSelectView through MultiSelectView.dismissView whenever a broadcast
 * arrives, ignoring the intent and context; which broadcasts arrive depends on how the receiver is
 * registered.
 */
package com.renratro.android.obfuscated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renratro.android.mediabackup.vault.ui.views.MultiSelectView;

public class MultiSelectReceiver extends BroadcastReceiver
{
    public final MultiSelectView multiSelectView;

    public MultiSelectReceiver(MultiSelectView multiSelectView)
    {
        this.multiSelectView = multiSelectView;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        MultiSelectView.dismissView(multiSelectView);
    }
}
